// Part of the platform stand-in (kd.bos): a forward-only set of query rows.
package kd.bos.algo;

public interface DataSet extends AutoCloseable {

    boolean hasNext();

    Row next();

    @Override
    void close();
}
