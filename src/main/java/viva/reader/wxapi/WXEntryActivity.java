/*
 * Transparent activity with no transition animation that receives WeChat SDK callbacks and passes
 * their results to the rest of the app through a static field and a static handler. onCreate
 * builds an IWXAPI with the app id chosen by WXUtil, hands the launching intent to handleIntent,
 * then finishes at once. onResp puts the auth code into UserLoginActivityNew.WX_CODE after a
 * successful auth, and sends message 1 to ShareMenuFragment's handler for any other successful
 * response. It clears WX_CODE when the request is denied or cancelled.
 */
package viva.reader.wxapi;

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

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
    private IWXAPI wxapi;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.transparent1); //透明
		overridePendingTransition(0, 0);

		wxapi = WXAPIFactory.createWXAPI(this,WXUtil.getWXAPP_ID(), true);
		wxapi.handleIntent(getIntent(), this);
		finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		//关闭动画
		overridePendingTransition(0, 0);
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onResp(BaseResp resp) {
		// Error codes other than OK, denied and cancel leave WX_CODE unchanged and send no share
		// message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp sResp = (SendAuth.Resp)resp;
				UserLoginActivityNew.WX_CODE = sResp.code;
			} else {
				//分享 成功
				ShareMenuFragment.mHandler.sendEmptyMessage(1);
			}

			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			// 分享 被拒绝
			UserLoginActivityNew.WX_CODE = "";
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// 用户取消分享
			UserLoginActivityNew.WX_CODE = "";
			break;
		}
		
	}

	
}
