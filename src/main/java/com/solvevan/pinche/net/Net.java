/*
 * Constants for networking code: status strings shown to users, and base addresses for production,
 * test and local servers. URL starts at the production base and is not final, so code may reassign
 * it. CHAT_URL is fixed to the production chat server.
 */
package com.solvevan.pinche.net;

public class Net {

    public static final String START_PT = "起点:";
    public static final String END_PT = "终点:";
    public static final String REQUEST_WAIT = "数据请求中....";
    public static final String SERVER_ERROR = "通信异常!";
    public static final String NET_ERROR = "网络异常!";

    /**
     * The path segment placed in the main, test and local bases.
     */
    public static final String APP = "znpc";

    //产线地址
    public static final String SERVER_URL = "http://www.app.example/"+APP+"/";
    public static final String SERVER_CHAT_URL = "http://203.0.113.10/chatServer/";


    public static final String SERVER_URL_TEST = "http://www.test.example/"+APP+"/";
    public static final String SERVER_CHAT_URL_TEST = "http://www.test.example/chatServer/";

    //本地地址
    public static final String LOCAL_URL = "http://192.168.1.94:8080/"+APP+"/";

    public static String URL = SERVER_URL;


    public static final String CHAT_URL = SERVER_CHAT_URL;

}
