/*
 * Sets up the game's main activity on top of ApolloPlayerActivity. The native libraries load when
 * the class is first initialised. The constructor records the instance and installs the MSDK
 * plugin with its app identifiers, and onCreate starts the voice engine and push registration
 * around the base onCreate.
 */
package com.tencent.tmgp.hlxq.apollo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.tsf4g.apollo.ApolloPlayerActivity;
import com.tsf4g.apollo.plugin.msdk.ApolloPlatformInfo;
import com.tsf4g.apollo.plugin.msdk.ApolloPluginMsdk;

public class ApolloActivity extends ApolloPlayerActivity {
        
        static {
                // Both libraries load once per process, before any instance is created.
                System.loadLibrary("apollo");
                System.loadLibrary("MsdkAdapter");
        }
        
        public static ApolloActivity instance;
        
        public ApolloActivity() {
                super();

                Log.i("ApolloTest", "onConstruction");
                // Public and static, so it can be read from anywhere; each new construction
                // replaces it.
                instance = this;
                ApolloPluginMsdk.Instance.Install();
                
                // MSDK平台参数
                info.qqAppId = "YOUR_QQ_APP_ID";
                info.qqAppKey = "YOUR_QQ_APP_KEY";
                info.wxAppId = "YOUR_WX_APP_ID";
                info.msdkKey = "YOUR_MSDK_KEY";
                info.offerId = "YOUR_OFFER_ID";
                
                // info is already non-null here: field initializers run right after super()
                // returns and before the rest of the constructor body, even though the field is
                // declared below.
                super.setAppInfo(info);
        }

        private ApolloPlatformInfo info = new ApolloPlatformInfo();
        @Override
        protected void onCreate(Bundle savedInstanceState) {
                Log.i("ApolloTest", "ApolloTest onCreate");
                
                // The voice engine gets the application context and this activity before the base
                // onCreate runs.
                GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
                Log.i("ApolloVoice", "ApolloVoice init success");

                super.onCreate(savedInstanceState);
                
                // 初始化信鸽推送
                Context context = getApplicationContext();
                // Push registration happens only after the base onCreate has completed.
                XGPushManager.registerPush(context);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
                Log.i("ApolloTest resultCode", Integer.toString(resultCode));
                
                super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(final Intent intent) {
                Log.i("ApolloTest", "onNewIntent");
                
                super.onNewIntent(intent);
        }



}
