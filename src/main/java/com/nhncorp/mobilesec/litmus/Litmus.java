/*
 * Exposes a set of device checks, each in two forms. The synchronous form returns the result. The
 * Handler form runs the same check on a new thread and posts a Message whose what is the matching
 * CHECK_ constant and whose data holds the result under LITMUS_KEY. The constructor sets
 * LITMUS_KEY and creates the checker. LitmusUpdate downloads a configuration, pulls two values
 * from it and passes them to the checker, while LitmusInit sets up the checker without a download.
 * The checks read the context that only these two calls store, so one must run first. The static
 * setters forward game and logging settings to h.
 */
package com.nhncorp.mobilesec.litmus;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Litmus {
	public static final int CHECK_GAMECHEAT		 	= 11000;
	public static final int CHECK_ROOT		 		= 11001;
	public static final int CHECK_AVD			 	= 11002;
	public static final int CHECK_ADB			 	= 11003;
	public static final int CHECK_BLUESTACKS		= 11004;
	public static final int CHECK_MOBIZEN			= 11005;
	public static final int CHECK_INTEGRITY			= 11006;
	
	
	public static final int CDN_LINE	= 9998;
	public static final int CDN_HSP		= 9999;
	
	public static final int MOBIZEN_USB 		= 1;
	public static final int MOBIZEN_OTHER 		= 2;		

	/**
	 * Greedy match from the first "{" to the last "}" on one line, which cuts a JSON object out of
	 * surrounding text; for a body of ab{"x":1}cd it yields {"x":1}.
	 */
	public static final String reg_lit = "\\{.*\\}";
	/**
	 * Static and reassigned by each constructor. Every Handler variant stores its result under
	 * this key, so receivers can read it only after a Litmus has been constructed.
	 */
	public static String LITMUS_KEY = null;

    private j checker;
    
    
    private Context context;
    

    
    /**
     * Static, so the value LitmusUpdate stores is shared by every instance; getCDN returns 0 until
     * LitmusUpdate has run.
     */
    private static int cdn = 0;
    
    public static void setGameUDID(String game_udid)
    {
    	h.b(game_udid);
    }

    public static void setGameSno(long game_sno)
    {
    	h.a(game_sno);
    }

    public static void setFuncLogOpt(long f_log_opt)
    {
    	h.c(f_log_opt);
    }
    public static void setLogOpt(long log_opt)
    {
    	h.b(log_opt);
    }
    public static void setGameVersion(String game_version)
    {
    	h.a(game_version);
    }
    
    public static int getCDN()
    {
    	return cdn;
    }

	public static int getVersion() {
		return 21;
	}
    
    /**
     * Bit flags combined with OR; OPT_ALL is 0x04|0x10|0x20|0x40|0x80 = 0xF4.
     */
    public static class Log_Opt {
    	public static final int OPT_NONE = 0;
    	public static final int OPT_APPNAME = 0x0004;
    	public static final int OPT_PACKAGENAME = 0x0010;
    	public static final int OPT_OSVER = 0x0020;
    	public static final int OPT_COUNTRYCODE = 0x0040;
    	public static final int OPT_DEVICEMODEL = 0x0080;
    	public static final int OPT_ALL = (OPT_DEVICEMODEL|OPT_COUNTRYCODE|OPT_OSVER|OPT_PACKAGENAME|OPT_APPNAME);
    }
    /**
     * One bit per check, so OPT_ALL sets the low seven bits, 0x7F.
     */
    public static class Log_Func_Opt {
    	public static final int OPT_NONE = 0;
    	public static final int OPT_CHECK_ROOT = 0x0001;
    	public static final int OPT_CHECK_CHEAT = 0x0002;
    	public static final int OPT_CHECK_AVD = 0x0004;
    	public static final int OPT_CHECK_ADB = 0x0008;
    	public static final int OPT_CHECK_BLUESTACKS = 0x0010;
    	public static final int OPT_CHECK_MOBIZEN = 0x0020;
    	public static final int OPT_CHECK_INTEG = 0x0040;
    	public static final int OPT_ALL = (OPT_CHECK_ROOT|OPT_CHECK_CHEAT|OPT_CHECK_AVD|OPT_CHECK_ADB|OPT_CHECK_BLUESTACKS|OPT_CHECK_MOBIZEN|OPT_CHECK_INTEG);
    }
    
	/**
	 * o.a() is called before o.a(44) and before the checker is created.
	 */
	public Litmus()
	{
        o.a();
        LITMUS_KEY = o.a(44);
        checker = new j();
	}
	
	/**
	 * Returns the response body passed through o.c. It returns null on a non-200 status or on any
	 * exception, including a timeout. The finally block shuts down the connection manager on every
	 * path, the early null return included.
	 */
	private static String fetchConfig() {
    	DefaultHttpClient httpClient = new DefaultHttpClient(); 
		String url = o.a(67);
		HttpGet httpGet = new HttpGet(url);
		String resp = null;

		// Disables Expect: 100-continue and limits connecting, and waiting on the socket, to 3000
		// ms each, so an unresponsive server fails the fetch instead of blocking the caller
		// indefinitely.
		httpClient.getParams().setParameter("http.protocol.expect-continue", false);
		httpClient.getParams().setParameter("http.connection.timeout", 3000);
		httpClient.getParams().setParameter("http.socket.timeout", 3000);
		try 
		{ 
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				return null;
			} else {
				resp = EntityUtils.toString(response.getEntity(), "UTF-8"); 
				if (resp != null) {
					resp = o.c(resp);
				}
			}
		} catch (Exception e) {
			resp = null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return resp;
	}
	
	/**
	 * The fetch runs on the calling thread. tcrac and verif are read in order, and each stays null
	 * if the fetch fails, no braces are found, or its key or an earlier one is missing, because
	 * getString throws and the exception is swallowed. The result is -1 when g.c() is true,
	 * otherwise whatever the checker returns.
	 */
	public int LitmusUpdate(Context context, int cdn) {
		String tcrac = null;
		String verif = null;
		this.cdn = cdn;
		this.context = context;
		String cfg = fetchConfig();
 
		Pattern pattern = Pattern.compile(reg_lit);
		if (cfg != null) {
			Matcher matcher = pattern.matcher(cfg);
				
			if (matcher.find()) {
				String params = matcher.group();
					
				try {
					JSONObject json = new JSONObject(params);
					tcrac = json.getString(o.a(68));
					verif = json.getString(o.a(69));
				} catch (JSONException e) {
				} 
			}
		}
		 
		// Runs on every update, so any earlier setLogOpt value is replaced with all fields.
		setLogOpt(Litmus.Log_Opt.OPT_ALL);
		if(g.c()) {
			return -1;
		}else {
			return checker.a(context, tcrac, verif);
		}
	}
	
	/**
	 * Sets up the checker from the context alone, skipping the network fetch that LitmusUpdate
	 * performs.
	 */
	public int LitmusInit(Context context) {
		this.context = context;
		return checker.a(context);
	}
	
	public boolean CheckRoot()
	{
		return g.a(context, checker.b());
	}

	/**
	 * Posts what=CHECK_ROOT with a boolean; the handler receives it on its own thread, not on the
	 * worker thread.
	 */
	public void CheckRoot(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	Bundle data = new Bundle();
	        	data.putBoolean(LITMUS_KEY, g.a(litmus.context, checker.b()));
	        	Message msg = new Message();
	            msg.setData(data);
	            msg.what = CHECK_ROOT;
	            handler.sendMessage(msg);
	        }
	    }).start();					
	}

	/**
	 * Shares the three-argument g.a with CheckGameCheatStart, which passes checker.c() instead of
	 * checker.b(); CheckRootStop is the matching stop call.
	 */
	public boolean CheckRootStart(final Handler handler, int freq) {
		return g.a(context, freq, handler, checker.b());
	}
	
	public boolean CheckRootStop() {
		return g.a();
	}	

	public boolean CheckAvd()
	{
		return g.b(context);
	}

	public void CheckAvd(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	Bundle data = new Bundle();
	        	data.putBoolean(LITMUS_KEY, g.b(litmus.context));
	        	Message msg = new Message();
	            msg.setData(data);
	            msg.what = CHECK_AVD;
	            handler.sendMessage(msg);						
	        }
	    }).start();					
	}

	public boolean CheckAdb()
	{
		return g.a(context);
	}

	public void CheckAdb(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
	        @Override
	        public void run() {
	        	Bundle data = new Bundle();
	        	data.putBoolean(LITMUS_KEY, g.a(litmus.context));
	        	Message msg = new Message();
	            msg.setData(data);
	            msg.what = CHECK_ADB;
	            handler.sendMessage(msg);						
	        }
	    }).start();					
	}

	public boolean CheckBlueStacks()
	{
		return g.b(context, checker.d());
	}
	
	public void CheckBlueStacks(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	Bundle data = new Bundle();
		    	data.putBoolean(LITMUS_KEY, g.b(litmus.context, litmus.checker.d()));
		    	Message msg = new Message();
		        msg.setData(data);
		        msg.what = CHECK_BLUESTACKS;
		        handler.sendMessage(msg);						
		    }
		}).start();					
	}	
		
	/**
	 * Returns a Bundle rather than a boolean; the Handler variant nests it with putBundle under
	 * LITMUS_KEY.
	 */
	public Bundle CheckGameCheat() {
		return g.c(context, checker.c());
	}
	
	public void CheckGameCheat(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
			@Override
		    public void run() {
		    	Bundle data = new Bundle();
		    	data.putBundle(LITMUS_KEY, g.c(litmus.context, litmus.checker.c()));
		    	Message msg = new Message();
		        msg.setData(data);
		        msg.what = CHECK_GAMECHEAT;
		        handler.sendMessage(msg);						
		    }
		}).start();					
	}
	
	public boolean CheckGameCheatStart(Handler handler, int freq) {
		return g.a(context, freq, handler, checker.c());
	}

	public boolean CheckGameCheatStop() {
		return g.b();
	}

	/**
	 * Returns an int; the Handler variant stores it with putInt.
	 */
	public int CheckMobizen() {
		return g.a(context, checker.e());			
	}
	
	public void CheckMobizen(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	Bundle data = new Bundle();
		    	data.putInt(LITMUS_KEY, g.a(litmus.context, litmus.checker.e()));
		    	Message msg = new Message();
		        msg.setData(data);
		        msg.what = CHECK_MOBIZEN;
		        handler.sendMessage(msg);						
		    }
		}).start();					
	}	

	/**
	 * A new e is created on every call rather than kept in a field.
	 */
	public boolean CheckIntegrity() {
		e integChecker = new e();
		return integChecker.a(context);			
	}
	
	/**
	 * Builds its own e on the worker thread, so it never shares one with a concurrent synchronous
	 * call.
	 */
	public void CheckIntegrity(final Handler handler) {
		final Litmus litmus = this;
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	Bundle data = new Bundle();
		    	e integChecker = new e();
		    	data.putBoolean(LITMUS_KEY, integChecker.a(litmus.context));
		    	Message msg = new Message();
		        msg.setData(data);
		        msg.what = CHECK_INTEGRITY;
		        handler.sendMessage(msg);						
		    }
		}).start();					
	}	
	
}
