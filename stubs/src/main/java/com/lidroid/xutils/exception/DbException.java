// Stand-in for xUtils 2.x (com.lidroid.xutils, not served by any registry): a failed DbUtils
// operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(Throwable cause) {
        super(cause.toString(), cause);
    }

    public DbException(String message) {
        super(message);
    }
}
