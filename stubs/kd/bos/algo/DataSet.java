// Stand-in for the host platform: a forward-only result of QueryServiceHelper.queryDataSet.
package kd.bos.algo;

public interface DataSet {

    boolean hasNext();

    Row next();

    void close();
}
