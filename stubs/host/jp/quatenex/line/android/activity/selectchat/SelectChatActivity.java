/*
 * Part of the LINE messenger app stand-in (see jp.quatenex.line.android.standin.MessengerApp): its chat chooser, which
 * a text or image shared into LINE opens; it records the share like the app's other screens.
 */
package jp.quatenex.line.android.activity.selectchat;

import jp.quatenex.line.android.standin.MessengerApp;

public class SelectChatActivity extends MessengerApp {
}
