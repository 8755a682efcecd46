// Stand-in for the host platform: the form view; here it only hands out its page cache.
package kd.bos.form;

public interface IFormView {

    IPageCache getPageCache();
}
