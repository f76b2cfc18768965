/*
 * Invisible activity that receives WeChat SDK callbacks, hands them to the SDK's IWXAPI and closes
 * at once. The SDK calls back into onReq or onResp on this same object. onResp uses the response
 * code to either store a login code in a static field of the login screen, signal the share menu's
 * static handler, or clear the login code on cancel or denial.
 */
package viva.jcwb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import viva.jcwb.R;
import viva.reader.activity.UserLoginActivityNew;
import viva.reader.fragment.ShareMenuFragment;
import viva.reader.util.Log;
import viva.reader.wxapi.WXUtil;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	    private IWXAPI wxapi;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        /**
         * 透明背景，无布局；只把微信回调交给 wxapi 处理后立即关闭。
         */
		super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.transparent1);
        // Zero animation resources suppress the enter transition so the visit is not seen.
        overridePendingTransition(0, 0);
        wxapi = WXAPIFactory.createWXAPI(this, WXUtil.getWXAPP_ID(),true);
        // Passing this makes the SDK deliver the parsed callback to onReq or onResp.
        wxapi.handleIntent(getIntent(), this);
        Log.d("WX-INFO", "WXEntryActivity-onCreate");
        // Finishes right after dispatch; onResp has already run its work by this point.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new one rather than the
        // launch intent.
        setIntent(intent);
        wxapi.handleIntent(intent, this);
        Log.d("WX-INFO", "onNewIntent");
    }

    @Override
	public void onReq(BaseReq arg0) {
        Log.d("WX-INFO", "onReq");
	}

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("WX-INFO", "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("WX-INFO", "onStop");
    }

    @Override
	public void onResp(BaseResp resp) {
        Log.d("WX-INFO", "--resp.errCode--" + resp.errCode);
		switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            Log.d("WX-INFO","---BaseResp.ErrCode.ERR_OK---");
            if(resp instanceof SendAuth.Resp){
                SendAuth.Resp sResp = (SendAuth.Resp) resp;
                // Hands the authorization code over through a static field that the login screen
                // reads.
                UserLoginActivityNew.WX_CODE = sResp.code;
            }else{
                // 非登录回调，按分享成功处理
                 ShareMenuFragment.mHandler.sendEmptyMessage(1);
                Log.d("WX-INFO","---Resp Is Not instanceof SendAuth.Resp SHARE_OK  ---");
            }
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL://---------- 用户取消
            // Empty string rather than null marks a login that did not produce a code.
            UserLoginActivityNew.WX_CODE = "";
            Log.d("WX-INFO","---ERR_USER_CANCEL  用户取消---");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED://---------- 用户拒绝授权
            UserLoginActivityNew.WX_CODE = "";
            Log.d("WX-INFO","---ERR_AUTH_DENIED  用户拒绝授权---");
			break;
        default:
            break;
        }
        Log.d("WX-INFO", "onResp");
	}


}
