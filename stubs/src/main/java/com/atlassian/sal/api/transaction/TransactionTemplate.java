// Stand-in for SAL's TransactionTemplate: the in-memory host has no transactions, so it runs the callback (stubs/, no part of the app).
package com.atlassian.sal.api.transaction;

public class TransactionTemplate {

    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }
}
