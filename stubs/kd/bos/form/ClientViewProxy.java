// Stand-in for the host platform: records each control method call as {key, method, args}, in call order.
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

public class ClientViewProxy implements IClientViewProxy {

    private final List<Object[]> actions = new ArrayList<>();

    @Override
    public void invokeControlMethod(String key, String method, Object... args) {
        actions.add(new Object[]{key, method, args});
    }

    public List<Object[]> getActions() {
        return actions;
    }
}
