/*
 * Base callback whose success, failure and completion hooks do nothing until overridden.
 */
package com.ellelix.zcgamesdk.minterface;

public class ResultCallBack<T> {

    public void onSuccess(T t) {
    }

    public void onFailure(String msg){

    }

    public void onComplete() {

    }
}
