// Stand-in for the host platform: queues client-side control method calls.
package kd.bos.form;

public interface IClientViewProxy {

    void invokeControlMethod(String key, String method, Object... args);
}
