/*
 * Activity base that declares private slots for a context, a push web-socket client, that client's
 * service and the service binder, and adds no behavior.
 */
package com.elvelia.bottle.base;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.elvelia.bottle.push.JWebSocketClient;
import com.elvelia.bottle.push.JWebSocketClientService;

public class BaseServiceActivity extends AppCompatActivity {

    private Context mContext;
    private JWebSocketClient client;
    private JWebSocketClientService.JWebSocketClientBinder binder;
    private JWebSocketClientService jWebSClientService;

}
