/*
 * Hosts an Egret game engine inside an Android activity and connects the game's JavaScript to an
 * in-app purchase SDK. onCreate configures and starts the engine, shows its view, registers a
 * "jsevent" callback and then initialises payment. A "buydiamond" message from JavaScript is
 * parsed, passed through doSdkPay as a Handler message, and ordered by its SKU on the Handler's
 * thread. Billing results from the SDK listener are reported back to JavaScript as "javaevent"
 * messages. The purchase instance, the listener and the Handler are shared by these paths, and the
 * back key asks for confirmation before the activity finishes.
 */
package org.egret.java.LaosunlaiyeMM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.egret.java.externalinterface.ExternalInterface;
import org.egret.java.externalinterface.IExternalInterface;

public class LaosunlaiyeMM extends Activity {
    private static final String TAG = "Laosunlaiye";    //日志标签

    private static final String EGRET_ROOT = "egret";   //runtime执行路径

    private static final String EGRET_PUBLISH_ZIP = "game_code_1432261290.zip";     //游戏发布包文件名

    private String gameId;              //游戏编号

    private String egretRoot;           //egret-runtime执行根目录

    private String loaderUrl;           //加载游戏素材路径

    private String updateUrl;           //更新服务地址

    private EgretGameEngine gameEngine;

    private ExternalInterface externalInterface;

    private static final String APPID = "YOUR_APP_ID";
    private static final String APPKEY = "YOUR_APP_KEY";
    /**
     * Product index 1 maps to the first SKU, so valid indexes from JavaScript run from 1 to 4.
     */
    private String[] skus = {"30000900656401", "30000900656405", "30000900656406", "30000900656407"};

    private IAPListener mListener;
    /**
     * This is static, so it is shared by all instances of the activity and assigned again each
     * time doInitPaySDK runs.
     */
    public static Purchase purchase;

    public static final int CHARGE_TAG = 1;
    public static final int USER_LOGIN_TAG = 0;

    /**
     * The two steps are wrapped in separate try blocks, so init is still attempted when setAppInfo
     * throws, and neither failure reaches onCreate. The listener built here is reused by every
     * later order call.
     */
    private void doInitPaySDK() { //支付初始化
        mListener = new IAPListener();
        purchase = Purchase.getInstance();
        try {
            purchase.setAppInfo(APPID, APPKEY);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            purchase.init(LaosunlaiyeMM.this, mListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();  //files目录下的egret根目录

        gameId = "local";           //游戏编号

        // Type 2 leaves both loaderUrl and updateUrl empty, and getGameOptions passes those empty
        // values to the engine.
        setLoaderUrl(2);        //0 - assets/egret-game   1 - http://www.example.com/egret-game.zip   2 - from local

        gameEngine = new EgretGameEngine();  //创建引擎

        HashMap<String, Object> options = getGameOptions();  //游戏参数

        // Options must be set before game_engine_init, because getGameOptions reads egretRoot,
        // gameId and the URL fields already assigned above.
        gameEngine.game_engine_set_options(options);        //设置引擎参数

        gameEngine.game_engine_init(this);      //初始化引擎

        //获取游戏渲染视图
        View gameEngineView = gameEngine.game_engine_get_view();
        setContentView(gameEngineView);     //显示游戏
        externalInterface = new ExternalInterface();    //与js通信的接口
        // run is called before addCallback registers the "jsevent" receiver, so messages from the
        // game reach callbackInterface only from then on.
        externalInterface.run();

        MyExternalInterface callbackInterface = new MyExternalInterface();    //回调类

        externalInterface.addCallback("jsevent", callbackInterface);

        // Payment is set up last. mEventHandler is a field initialiser that already ran when the
        // activity was constructed, so onInitFinish can post to it.
        doInitPaySDK();

    }


    // 获取设置参数的HashMap
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);
        return options;
    }


    /**
     * 设置获取游戏的地址
     * @param loadUrlType   1 - http://www.example.com/egret-game.zip
     *                      2 - from local
     *                      其他 - 发布包文件名
     */
    private void setLoaderUrl(int loadUrlType) {
        // The default branch is listed first but still only handles values other than 1 and 2. For
        // example, 0 sets loaderUrl to the bare zip file name and leaves updateUrl empty.
        switch (loadUrlType) {
            default:
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
            case 1:
                loaderUrl = "http://www.example.com/" + EGRET_PUBLISH_ZIP;
                updateUrl = "http://www.example.com/";
                break;
            case 2:
                loaderUrl = "";
                updateUrl = "";
                break;
        }
    }


    /**
     * Activity的生命周期
     * 在onPause(), onResume(), onDestroy()里调用EgretGameEngine的相关方法
     */
    @Override
    public void onPause() {
        super.onPause();
        gameEngine.game_engine_onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        gameEngine.game_engine_onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The engine is told to stop after the activity's own onDestroy has run.
        gameEngine.game_engine_onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        switch (keyCode) {
            /**
             * back键退出
             */
            case KeyEvent.KEYCODE_BACK:
                AlertDialog isExit = new AlertDialog.Builder(this).create();
                //定义AlertDialog的标题
                isExit.setTitle("系统提示");
                //定义AlertDialog消息
                isExit.setMessage("确定要退出游戏吗");

                //添加按钮
                isExit.setButton("确定", backKeylistener);
                isExit.setButton2("取消", backKeylistener);
                //显示对话框
                isExit.show();
                // Returning true consumes the back key, so the activity does not finish until the
                // positive button is pressed.
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    DialogInterface.OnClickListener backKeylistener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                //确定按钮
                case AlertDialog.BUTTON_POSITIVE:
                    finish();
                    break;

                //取消按钮
                case AlertDialog.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }

    };

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    private void showMessage(String title, String msgString) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(msgString).setPositiveButton("返回", null).show();
    }

    /**
     * The string goes to the game under the name "javaevent", which mirrors the "jsevent" name the
     * game uses to send messages in.
     */
    public void sendToJS(String str) {
        externalInterface.call("javaevent", str);
    }

    /**
     * Of all these arguments, only amount and product_index are put into the message, and the
     * Handler reads only the index. Sending a message moves the order onto the thread that owns
     * mEventHandler.
     */
    public void doSdkPay(int amount, String product_name, String product_index, String user_name, String user_id, String ext1) {
        /**
         *	do sdk pay
         */
        Message msg = mEventHandler.obtainMessage();
        msg.what = CHARGE_TAG;
        msg.arg1 = amount;
        msg.obj = product_index;
        mEventHandler.sendMessage(msg);
    }

    private class IAPListener implements OnPurchaseListener {

        @Override
        public void onAfterApply() {
        }

        @Override
        public void onAfterDownload() {

        }

        @Override
        public void onBeforeApply() {

        }

        @Override
        public void onBeforeDownload() {

        }

        @Override
        public void onInitFinish(int code) {
            Log.d(TAG, "Init finish, status code = " + code);
            //发送初始化完成消息
            Message msg = mEventHandler.obtainMessage();
            // The value 11 matches no case in MyHandler, so this message reaches its default
            // branch.
            msg.what = 11;
            mEventHandler.sendMessage(msg);

        }

        @Override
        public void onBillingFinish(int code, HashMap arg1) {
            Log.d("roger", "billing finish, status code = " + code);
            // Codes 102, 104 and 1001 are handled the same way: each sends "pay$0" to JavaScript
            // and shows a success toast.
            switch (code) {
                case 102:
                    sendToJS("pay$" + "0");
                    Toast.makeText(LaosunlaiyeMM.this, "成功购买", Toast.LENGTH_SHORT).show();
                    break;
                case 104:
                    sendToJS("pay$" + "0");
                    Toast.makeText(LaosunlaiyeMM.this, "成功购买", Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    sendToJS("pay$" + "0");
                    Toast.makeText(LaosunlaiyeMM.this, "成功购买", Toast.LENGTH_SHORT).show();
                    break;
                // Any other code shows a failure dialog, and JavaScript is sent nothing.
                default:
                    showMessage("提示", "支付失败！");
                    break;
            }

        }

        @Override
        public void onQueryFinish(int code, HashMap arg1) {

        }

        @Override
        public void onUnsubscribeFinish(int code) {
        }
    }

    private class MyExternalInterface implements IExternalInterface {

        @Override
        public void call(String msg) {
            Log.e("roger", "test " + msg);
            callback(msg);
        }

        public void callback(String message) {
            Log.e("roger", "test " + message);

            // The expected format is seven '$'-separated fields. For example,
            // "buydiamond$6$Gems$2$u$42$x" gives amount 600 and product_index "2".
            if (message.startsWith("buydiamond")) {  //购买
                String[] fields = message.split("\\$");
                // The amount is multiplied by 100 before use. A message with fewer than seven
                // fields, or a non-numeric second field, throws here. This happens before doSdkPay
                // is called.
                int amount = Integer.parseInt(fields[1]) * 100;
                String product_name = fields[2];
                String product_index = fields[3];
                String user_name = fields[4];
                String user_id = fields[5];
                String ext1 = fields[6];
                doSdkPay(amount, product_name, product_index, user_name, user_id, ext1);
            }
        }
    }

    /**
     * Handler() binds to the looper of the thread that constructs it. Because the field is created
     * with the activity, handleMessage runs on that thread.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CHARGE_TAG:
                    // The index must be a decimal string. Inside the try block, an index outside 1
                    // to 4 makes the array access throw, and that exception is caught and printed.
                    int intProductindex = Integer.parseInt((String) msg.obj);
                    try {
                        // The order result arrives later through mListener.onBillingFinish, not as
                        // a return value here.
                        purchase.order(LaosunlaiyeMM.this, skus[intProductindex - 1], mListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                default:
                    Log.e(TAG, "mEventHanlder receive a invalid message. msg.what:" + msg.what);
            }

        }
    }

    private MyHandler mEventHandler = new MyHandler();



}
