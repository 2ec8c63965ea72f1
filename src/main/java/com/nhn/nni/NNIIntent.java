package com.nhn.nni;

/**
 * Intent actions between the NNI service and the apps that subscribe through it. The NNI service
 * broadcasts REGISTRATION, MESSAGE and EVENT to the subscribing package (category = package);
 * apps start the NNI service with REGISTER, whose "requestCode" extra says what they want.
 */
public class NNIIntent {
    public static final String ACTION_FROM_NNI_REGISTRATION = "com.nhn.nni.intent.REGISTRATION";
    public static final String ACTION_FROM_NNI_MESSAGE = "com.nhn.nni.intent.MESSAGE";
    public static final String ACTION_FROM_NNI_EVENT = "com.nhn.nni.intent.EVENT";
    public static final String ACTION_REGISTER = "com.nhn.nni.intent.REGISTER";

    public static final int REQUEST_SUBSCRIBE = 1;
    public static final int REQUEST_UNSUBSCRIBE = 2;
    public static final int REQUEST_CONNECT = 3;
    public static final int REQUEST_RESPONSE_EVENT = 5;
}
