// Stand-in for SAL's TransactionCallback (stubs/, no part of the app).
package com.atlassian.sal.api.transaction;

public interface TransactionCallback<T> {

    T doInTransaction();
}
