package com.alipay.sdk.app;

/** Lets a test set the PayTask stand-in's answer, which the app's own code cannot. */
public class PayTaskAnswer {

    public static void set(String result) {
        PayTask.setAnswer(result);
    }
}
