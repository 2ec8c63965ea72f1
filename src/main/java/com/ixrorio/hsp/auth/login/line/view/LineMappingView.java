/*
 * Shows the LINE account-mapping screen. Both the portrait and landscape layouts are inflated and
 * wired in the constructor, and onRotate swaps between them. Tapping the connect button starts the
 * active LoginService's appMapping behind a progress dialog, and mIsProcessing stops repeated taps
 * from starting a second request until the result handler clears it. onResume locks
 * HSPInternalState and onPause unlocks it.
 */
package com.ixrorio.hsp.auth.login.line.view;

import android.content.res.Configuration;
import android.view.View;

import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.auth.login.LoginService;
import com.ixrorio.hsp.core.HSPInternalState;
import com.ixrorio.hsp.core.HSPResHandler;
import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.DeviceController;
import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.HSPResultUtil;
import com.ixrorio.hsp.util.Log;

public class LineMappingView extends ContentViewContainer {
	private static final String TAG = "LineMappingView";

	/**
	 * Guards mIsProcessing, shared between the click handler on the UI thread and the result
	 * callback, which can run on another thread.
	 */
	private final Object[] lock = new Object[0];
	private boolean mIsProcessing = false;

	private final View mPortView;
	private final View mLandView;

	public LineMappingView(HSPUiUri uri) {
		super(uri);
		Log.d(TAG, "LineMappingView");
		mPortView = ResourceUtil.getLayout("hsp_auth_line_mapping_port");
		mLandView = ResourceUtil.getLayout("hsp_auth_line_mapping_land");

		// initialize
		initView(mPortView);
		initView(mLandView);

		// Picks the initial layout from the current orientation, since onRotate is not called on
		// its own at construction.
		onRotate(DeviceController.getOrientation());
	}

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume => "+HSPInternalState.isLock());

		// Shows the progress dialog again if a login is still in flight when the view comes back.
		if (LoginService.getLoginService().isLoginProcessing()) {
			DialogManager.showProgressDialog(false);
		}

		if( HSPInternalState.isLock() == false )
			HSPInternalState.lock();
	}

	@Override
	protected void onRotate(int orientation) {
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setView(mPortView);
		}
		else
		{
			setView(mLandView);
		}
	}

	private void initView(final View view) {
		// LINE 연결 버튼 처리.
		final View lineConnectView = view.findViewWithTag("hsp.auth.line.mapping.line.connect.button");
		lineConnectView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "Line Connect");
				synchronized ( lock ) {
					if(!mIsProcessing) {
						lineLogin();
					}
				}
			}
		});
	}

	private void lineLogin() {
		// Set while the click handler holds the lock, so a second tap sees it and returns.
		mIsProcessing = true;
		DialogManager.showProgressDialog(false);


        LoginService.getLoginService().appMapping(ResourceUtil.getActivity(), new HSPResHandler() {
			@Override
			public void onReceive(Object src, HSPResult result, byte[] bytes) {
				synchronized ( lock ) {
					mIsProcessing = false;
					if (result.isSuccess()) {
						// Success
						HSPUiLauncher.getInstance().closeCurrentView();
					} else {
						// A non-null src means a LINE token came back with the failed result. A
						// null src means the SDK flow itself ended without one.
						if( src == null )
						{
							// 16389(로그인 취소)가 아니면 오류 표시.
							if( result.getCode() != 16389 )
							{
								HSPResultUtil.showErrorAlertDialog(result);
							}
							else
							{
								//login Progress 창 닫기...
								DialogManager.closeProgressDialog();
							}
						}
						// failed
						else {
							// A token exists but the server step failed; the view closes without
							// an error dialog.
							HSPUiLauncher.getInstance().closeCurrentView();
						}
					}
				}
			}
		});
	}



	@Override
	protected void onPause() {
		Log.d(TAG, "LineMappingView onPause => "+HSPInternalState.isLock());
		super.onPause();
		// Runs after the superclass pause, releasing the lock that onResume took.
		HSPInternalState.unlock();
	}
}
