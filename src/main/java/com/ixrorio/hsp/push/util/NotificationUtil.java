/*
 * Builds Android notifications with a custom RemoteViews layout from public fields held in a
 * lazily created singleton. Callers fill the fields (title, message, sound name, optional colours,
 * icon names and big-picture source), set the tap intent, then call build. build runs
 * applyTemplate to create the builder and layout, then settingSoundFile to pick the sound, and it
 * wraps the result in a BigPictureStyle only when both a big picture and a small icon resolved.
 * Icon, picture and sound names are looked up as app resources through ResourceUtil; a name that
 * does not resolve is replaced by a fallback and its field set to null. Fields persist between
 * builds, so inputContentClear resets the optional ones.
 */
package com.ixrorio.hsp.push.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrorio.hsp.HSPConfiguration;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;
import com.ixrorio.hsp.util.HttpUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.StringUtil;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public final class NotificationUtil {

    private static final String TAG = "NotificationUtil";
    /** The one channel push notifications are posted on (Android 8 and later). */
    public static final String CHANNEL_ID = "hsp_push";
    /**
     * Created once by getInstance from the first context passed in; contexts passed in later are
     * ignored.
     */
    private static NotificationUtil mInstance = null;

    private Intent mNotificationIntent;
    public String  mTitle;
    public String  mSubText;
    public long    mWhen;
    public boolean mShowWhen = true;
    public boolean mUseChronometer = false;
    public int mSmallIcon;
    public RemoteViews mContentView;
    /**
     * Replaced by every setNotificationIntent call; buildResult attaches it as the content intent.
     */
    public PendingIntent mPendingIntent;

    public String mMessage;
    public String mSoundFileNm;
    /**
     * Read from the application info in the constructor; used whenever mLargeIcon_url does not
     * name a drawable.
     */
    public int mPackageIcon; // Only LargeIcon

    public Context mContext;
    /**
     * Static, so one builder is shared by all instances. applyTemplate replaces it on every build,
     * and settingSoundFile and buildResult must run after it.
     */
    public static Notification.Builder mBuilder;

    // Level2
    public int customLayout = 0;
    public String mTitleColor = null;
    public String mMessageColor = null;
    public String mLargeIcon_url = null;
    /**
     * Resource id of the icon actually chosen in applyTemplate. buildResult decodes it as the
     * large icon of the big-picture style, and it also serves as the status-bar icon when no small
     * icon resolves.
     */
    private int mLargeIconId = 0;
    public String mSmall_icon_label = null;
    public String mSmall_icon_url = null;
    public String mBig_picture_url = null;
    public String mBackgoundColor = null;

    /**
     * Wraps an already configured builder in BigPictureStyle; contentText becomes the expanded
     * view's summary line, and largeIcon replaces the large icon in that view.
     */
    public static Notification build(String title, String contentText, Bitmap bigPicture, Bitmap largeIcon, Notification.Builder builder){
        return new Notification.BigPictureStyle(builder)
                .setBigContentTitle(title)
                .bigPicture(bigPicture)
                .bigLargeIcon(largeIcon)
                .setSummaryText(contentText).build();
    }

    /**
     * Creates the push notification channel, named after the app; creating it again changes nothing.
     */
    public static void initializeNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, AppUtil.getDefaultAppName(context),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Not synchronized; the context from the first call is the one kept.
     */
    public static NotificationUtil getInstance(Context context){
        if(mInstance == null)
            mInstance = new NotificationUtil(context);

        return mInstance;
    }

    public NotificationUtil(Context context) {

        mContext = context;
        mSmallIcon = 0;
        mTitle = AppUtil.getDefaultAppName(mContext);
        mMessage = "";
        // Defaults the tap target to the package's own launch intent, copied into a new Intent
        // before the PendingIntent is made.
        Intent launchIntent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        setNotificationIntent(new Intent(launchIntent));
        mSoundFileNm = "default";
        mPackageIcon = mContext.getApplicationInfo().icon;
    }

    public void applyTemplate(){

        // A new builder for each build means no builder setting carries over from the previous
        // notification; only the instance fields do.
        mBuilder = new Notification.Builder(mContext);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(CHANNEL_ID);
        }
        mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        mBuilder.setPriority(HSPConfiguration.getInstance(ResourceUtil.getContext()).getPushNotificationPriority());
        settingDefaultVibrateAndLed();

        String layoutNm = "notification_layout";
        // The custom layout is found by name, and every view id below is looked up by name the
        // same way.
        mContentView    = new RemoteViews(mContext.getPackageName(), ResourceUtil.getResourceId(layoutNm, "layout"));

        if(mBackgoundColor != null){

            try{
            	// #이 없으면 #을 붙여줌 
            	if(!mBackgoundColor.startsWith("#")){
            		mBackgoundColor = "#"+mBackgoundColor;
            	}
            	
                // A string that parseColor rejects throws, and the empty catch swallows it, so the
                // layout keeps its own background. For example, "FF0000" becomes "#FF0000" and
                // colours both the icon view and the background view.
                int notiLayoutColor = Color.parseColor(mBackgoundColor);
                mContentView.setInt(ResourceUtil.getResourceId("notification.icon", "id"),
                                    "setBackgroundColor", notiLayoutColor);
                mContentView.setInt(ResourceUtil.getResourceId("notification.background", "id"),
                                    "setBackgroundColor", notiLayoutColor);
            }catch(Exception e){

            }
        }

//        mLargeIcon_url
        if(mLargeIcon_url != null){
            // mLargeIcon_url is treated as a drawable name, not fetched. When no drawable has that
            // name, the app icon is used and the field is nulled.
            int largeIcon = ResourceUtil.getResourceId(mLargeIcon_url, "drawable");
            if(largeIcon != 0){
                mContentView.setImageViewResource(ResourceUtil.getResourceId("notification.icon", "id"),
                        largeIcon);
                mLargeIconId = largeIcon;
            }else{
                mContentView.setImageViewResource(ResourceUtil.getResourceId("notification.icon", "id"),
                        mPackageIcon);
                mLargeIconId = mPackageIcon;
                mLargeIcon_url = null;
            }
        }else{
            mLargeIconId = mPackageIcon;
            mContentView.setImageViewResource(ResourceUtil.getResourceId("notification.icon", "id"),
                                            mPackageIcon);
        }

//        mSmall_icon_url
        int smallIconId = ResourceUtil.getResourceId("notification.right_icon", "id");
        // A small icon name that resolves is shown in the right-hand image view and used as the
        // status-bar icon. Otherwise the chosen large icon doubles as the status-bar icon, the
        // view is hidden and mSmall_icon_url is nulled, which also rules out the big-picture style
        // in buildResult.
        if(mSmall_icon_url != null){
            int smallIcon = ResourceUtil.getResourceId(mSmall_icon_url, "drawable");
            if(smallIcon != 0){
                mContentView.setImageViewResource(smallIconId, smallIcon);
                mContentView.setViewVisibility(smallIconId, View.VISIBLE);
                mBuilder.setSmallIcon(smallIcon);
            }else{
                mBuilder.setSmallIcon(mLargeIconId);
                mContentView.setViewVisibility(smallIconId, View.GONE);
                mSmall_icon_url = null;
            }
        }else{
            mBuilder.setSmallIcon(mLargeIconId);
            mContentView.setViewVisibility(smallIconId, View.GONE);
        }

//        mTitle
        if(mTitle != null){
            mBuilder.setContentTitle(mTitle);
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.title", "id"),
                                         mTitle);
        }
        if(mTitleColor != null){
            // A leading # is always added here, so the stored colour is expected without one, e.g.
            // "336699".
            mContentView.setTextColor(ResourceUtil.getResourceId("notification.title", "id"),
                                      Color.parseColor("#"+mTitleColor));
        }
        // 색상 지정이 없으면 API 21 이상에서 검은색으로 표시
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mContentView.setTextColor(ResourceUtil.getResourceId("notification.title", "id"),
                    Color.BLACK);
        }

//        mMessage
        boolean checkInfoView = false;
        if(mMessage != null){
            mBuilder.setContentText(mMessage);
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text", "id"),
                                         mMessage);
            checkInfoView = true;

            // Messages of 48 bytes or more, as StringUtil counts them, are only logged; the text
            // is not shortened.
            if(StringUtil.getTextByteLength(mMessage)>=48) {
                Log.d(TAG, "mMessage length :: " + StringUtil.getTextByteLength(mMessage));
            }
        }
        if(mMessageColor != null){
            mContentView.setTextColor(ResourceUtil.getResourceId("notification.text", "id"),
                                      Color.parseColor("#"+mMessageColor));
        }
        // 색상 지정이 없으면 API 21 이상에서 검은색으로 표시
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mContentView.setTextColor(ResourceUtil.getResourceId("notification.text", "id"),
                    Color.BLACK);
        }

//        mSmall_icon_label
        if(mSmall_icon_label != null){
            // The label shares the third line with the message text and makes that line visible
            // even when there is no message.
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.info", "id"),
                                         mSmall_icon_label);
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.info", "id"),
                                           View.VISIBLE);
            checkInfoView = true;
        }else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.info", "id"),
                                           View.GONE);
        }

//        mSubText
        if(mSubText != null){

            // With a sub text present, the sub text takes the main text line and the message moves
            // to text2; without one, text2 is hidden.
            mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text", "id"), mSubText);
            if(mMessage != null){
                mContentView.setTextViewText(ResourceUtil.getResourceId("notification.text2", "id"), mMessage);
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"), View.VISIBLE);

                if(mMessageColor != null){
                    mContentView.setTextColor(ResourceUtil.getResourceId("notification.text2", "id"),
                                              Color.parseColor("#"+mMessageColor));
                }
            }else{
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"),
                                               View.GONE);
            }

        }else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.text2", "id"),
                                           View.GONE);
        }

//        mWhen
        mWhen = System.currentTimeMillis();
        // mWhen was just set to the current time, so it is never 0 and only mShowWhen decides
        // whether the time or the chronometer appears.
        if(mWhen != 0 && mShowWhen){
            if (mUseChronometer) {
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.chronometer", "id"),
                                               View.VISIBLE);
                // A chronometer base is measured in elapsedRealtime, so the wall-clock time is
                // shifted by (elapsedRealtime - currentTimeMillis). With mWhen equal to now this
                // comes to about elapsedRealtime: now 1,000,000 and elapsed 5,000 give a base of
                // about 5,000, so the clock starts near zero.
                mContentView.setLong(ResourceUtil.getResourceId("notification.chronometer", "id"), "setBase",
                                     mWhen + (SystemClock.elapsedRealtime() - System.currentTimeMillis()));
                mContentView.setBoolean(ResourceUtil.getResourceId("notification.chronometer", "id"), "setStarted", true);
            }else{
                mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.time", "id"), View.VISIBLE);
                mContentView.setLong(ResourceUtil.getResourceId("notification.time", "id"), "setTime", mWhen);
            }
        }else{
            mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.time", "id"), View.GONE);
        }

        mContentView.setViewVisibility(ResourceUtil.getResourceId("notification.line3", "id"),
                checkInfoView ? View.VISIBLE:View.GONE);

    }


    public void settingDefaultVibrateAndLed(){

        mBuilder.setVibrate(new long[] {/*Miliseconds to ignore*/0,
                /*Miliseconds to vibrate*/100,
                /*Miliseconds to ignore*/200,  /*Miliseconds to vibrate*/200});

        // Green LED, 300 ms on and 1000 ms off; auto-cancel removes the notification once it is
        // tapped.
        mBuilder.setLights(Color.GREEN, 300, 1000);
        mBuilder.setAutoCancel(true);

    }

    /**
     * Resets only the optional style fields; the caller overwrites title, message, sound and
     * intent each time instead.
     */
    public void inputContentClear(){
        mTitleColor   = null;
        mMessageColor = null;
        mLargeIcon_url = null;
        mSmall_icon_label = null;
        mSmall_icon_url = null;
        mBig_picture_url = null;
        mBackgoundColor = null;
    }

    /**
     * 사운드 설정 관련 함수.
     * mSoundFileNm 이 default 이면 기본 사운드로 설정함.
     * 그 외엔 raw 리소스의 지정된 사운드로 재생 함 (리소스가 없으면 기본 사운드).
     */
    public void settingSoundFile(){

        if("default".equalsIgnoreCase(mSoundFileNm)){ // Default(Setting)
            // setDefaults replaces the DEFAULT_LIGHTS flag that applyTemplate set; the LED still
            // comes from the explicit setLights call.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setSound( Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0") );
        }else{
            int fileNum = 0;
            fileNum = ResourceUtil.getResourceId(mSoundFileNm, "raw");
            if(fileNum == 0){
                Log.d(TAG, "no Sound File : " + mSoundFileNm + ", fileNum : " + fileNum);
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                mBuilder.setSound( Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "0") );
            }else{
                // Raw sounds are addressed by resource id under the app's own package.
                mBuilder.setSound(Uri.parse("android.resource://" + mContext.getPackageName() + "/" + fileNum));
            }
            // Once a custom name has been applied it reverts to "default", so a later build
            // without a new name uses the system sound.
            mSoundFileNm = "default";
        }
    }

    public void setNotificationIntent(Intent notificationIntent) {
        // Request code 0 with FLAG_UPDATE_CURRENT means every call updates the same PendingIntent
        // with the new extras, so notifications already shown also open with the latest intent's
        // extras.
        mPendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        this.mNotificationIntent = notificationIntent;
    }

    public Intent getNotificationIntent() {
        return mNotificationIntent;
    }

    public Notification build(){
        Notification n = buildResult();
        // After building, the notification's contentView is replaced with the custom RemoteViews
        // that applyTemplate filled.
        n.contentView = mContentView;
        return n;
    }

    public Notification buildResult(){
        // Order matters: applyTemplate creates mBuilder and resolves the icon fields that the rest
        // of this method reads.
        applyTemplate();
        settingSoundFile();
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(mPendingIntent);

        // mBig_picture_url 과 mSmall_icon_url 둘다 있을 경우만 BigPicture 스타일로 생성.

        Notification ret = null;
        if(mBig_picture_url != null && mSmall_icon_url != null) {
            if (mBig_picture_url.contains("http://") || mBig_picture_url.contains("https://")) {
                Bitmap bigPicture = (Bitmap)downloadImgBitmap(mBig_picture_url);
                // A failed download falls back to the plain notification with the custom layout.
                if (bigPicture == null) {
                    ret = mBuilder.build();
                } else {
                    Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), mLargeIconId);
                    ret = build(mTitle, mMessage, bigPicture, largeIcon, mBuilder);
                }
            } else {
                int imageID = ResourceUtil.getResourceId(mBig_picture_url, "drawable");
                if (imageID != 0) {
                    Bitmap bigPicture = BitmapFactory.decodeResource(mContext.getResources(), imageID);
                    Bitmap largeIcon = BitmapFactory.decodeResource(mContext.getResources(), mLargeIconId);
                    ret = build(mTitle, mMessage, bigPicture, largeIcon, mBuilder);
                } else {
                    // image not found
                    mBig_picture_url = null;

                    ret = mBuilder.build();
                }
            }
        }else{
            ret = mBuilder.build();
        }

        return ret;
    }

    /**
     * Fetches the URL through HttpUtil and returns the bitmap content only for HTTP 200, otherwise
     * null. statusCode stays -1 in the log when no result came back at all.
     */
    public Object downloadImgBitmap(String url) {
        Object bitmap = null;
        int statusCode = -1;

        HttpGet request = new HttpGet(url);
        HttpUtil.HttpResult httpResult = HttpUtil.queryRESTurl(request, HttpUtil.ResponseType.BITMAP);

        if(httpResult != null) {
            statusCode = httpResult.getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                bitmap = httpResult.getContent();
                HSPResult.getSuccessResult("HTTPMANAGER");
            }else{
                HSPResult.getResult("HTTPMANAGER", 4097);
            }
        }else{
            HSPResult.getResult("HTTPMANAGER", 4098);
        }

        Log.d(TAG, "request: statusCode=" + statusCode);

        return bitmap;
    }

}
