// Stand-in for the host platform: a forward-only result of QueryServiceHelper.queryDataSet.
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();
}
