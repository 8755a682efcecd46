// Stand-in for the host platform: one row of a DataSet.
package kd.bos.algo;

public interface Row {

    String getString(String field);
}
