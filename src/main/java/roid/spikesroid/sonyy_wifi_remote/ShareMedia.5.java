package roid.spikesroid.sonyy_wifi_remote;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class ShareMedia extends Activity{
    String currentTitle, mediaPath;
	boolean autoPlay=true, selectedFlags[];
	String mediaPaths2[], mediaPaths[], selectedPaths=""; 
	ImageButton baxheedBtn, audioPlayButton;
	MediaAdapter mediaAdapter;
	static Context appContext;
	int selectedCount=0, charOffset=70, itemCount=0, idleTimeoutMs = 30000, errorCount=0;
	static int requestCode = 7;
	static AdController helper;
	BitmapDrawable backgroundDrawable;
	static Activity hostActivity;
	ImageView cdImage, previewImage;
	SeekBar audioSeekBar;
	long fileDurationMs=0, duration, contentLength=0;
	TextView audioArtistLabel, elapsedView, audioElapsedView, audioDurationLabel,
	counterLabel, durationView, totalDurationLabel;
	LinearLayout controlBar, bottomLayout;
	VerticalSeekBar verticalVolumeBar;
	int controlsHidden=0;
    Context context;
    BufferedInputStream bufferedStream=null;
	String genre;
	int permissionRequestCode=2;
		
		
	public String getWifiIpAddress() {
	    //Get the hardware WiFi Manager
	    WifiManager wifiManager = (WifiManager) context.getSystemService(WIFI_SERVICE);
	    // The DHCP address is an int that Formatter turns into dotted form.
	    return Formatter.formatIpAddress(wifiManager.getDhcpInfo().ipAddress);
	}


	public String getLocalIpAddress() {
    	try {
    	for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
        	NetworkInterface intf = en.nextElement();
    		for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements();) {
	            InetAddress inetAddress = enumIpAddress.nextElement();
	            // Returns the first non-loopback address from any interface, which may be IPv6.
	            // Returns null when none is found or enumeration fails.
	            if (!(inetAddress.isLoopbackAddress())) { 
	            	return inetAddress.getHostAddress().toString();
	            }
	    	}
    	}
    	}catch (SocketException ex) {
    }

		return null;
	}
	
	public int getMaxVolume(String xml_path) {
		String inputLine="", msg="";		
		try {
            InputStream in = new URL(xml_path).openConnection().getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
        	StringBuilder sb = new StringBuilder();
        	
			while ((inputLine = br.readLine()) != null) sb.append(inputLine);
			br.close();
			msg = sb.toString();
			// Only the part after <serviceStateTable> is searched, so earlier <maximum> tags in
			// the description are skipped.
			int index = msg.indexOf("<serviceStateTable>");
			if(index != -1) {
				msg = msg.substring(index, msg.length());
				// The +20 keeps the 20-char "</allowedValueRange>" so the lowercased slice still
				// holds "</maximum>". 9 is the length of "<maximum>".
				if(msg.indexOf("Volume")!=-1){msg = msg.substring(msg.indexOf("<allowedValueRange>"), (msg.indexOf("</allowedValueRange>")+20)).toLowerCase();
				msg = msg.substring(msg.indexOf("<maximum>")+9, msg.indexOf("</maximum>"));}
			}
	    }catch(Exception e)
        {System.out.println("!!!! getMaxVolume Error !!!!");msg="100";}
        
		return Integer.parseInt(msg);
	}
	
	@SuppressLint("NewApi")
	public String getFileDuration(String filePath) {

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(context, Uri.fromFile(new File(filePath)));

		// Side effect: stores the raw length in fileDurationMs, which getSeekTime uses for its
		// forward clamp.
		long millis = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)); fileDurationMs = millis;
		millis/=1000;
		// Example: 3725000 ms gives 3725 s, then "01:02:05".
		long hours = millis / 3600L;
		long minutes = (millis - hours*3600L) / 60L;
		long seconds = millis - (hours*3600L + minutes*60L);
		String min = String.format("%02d", minutes);
		String sec = String.format("%02d", seconds);
		String hour = String.format("%02d", hours);

		// Duration in format hh:mm:ss
		String dur = hour + ":" + min + ":" + sec;

		return dur;
	}


	/**
	 * Input is "hh:mm:ss#..." as returned by getPositionInfo. v 1 seeks forward, v 2 back, any
	 * other v returns null.
	 */
	public String getSeekTime(String elapsedTimeDuration, int v) {
		//Seeks forward (1) or backward (2) by idleTimeoutMs
		int index = elapsedTimeDuration.indexOf("#");
		String time = elapsedTimeDuration.substring(0, index);
		String timeInfo[] = time.split(":");
		long ElapsedTimeInMilli = (Integer.parseInt(timeInfo[0])*60*60*1000) + (Integer.parseInt(timeInfo[1])*60*1000) + (Integer.parseInt(timeInfo[2])*1000);
		if (v == 1) {
		long SeekSum = ElapsedTimeInMilli + idleTimeoutMs;
			// Forward seeks stop 3 s before the end, using fileDurationMs from getFileDuration.
			// Example: 70000 + 30000 = 100000 ms, but with a 90000 ms file it clamps to 87000,
			// "00:01:27".
			if (SeekSum >= (fileDurationMs-3000))
			return formatTime(fileDurationMs-3000);
			else
			return formatTime(SeekSum);
		} else if (v == 2) {
			long subResult = ElapsedTimeInMilli - idleTimeoutMs; 
				// Backward results of 10 ms or less snap to the start.
				if (subResult <= 10) {
					return "00:00:00";
				} else
				return formatTime(subResult);
		}

	return null;
	
	}


	/**
	 * Milliseconds are truncated, and hours are not wrapped at 24. Example: 3725999 ms gives
	 * "01:02:05".
	 */
	public String formatTime(long bittersweet) {
		long seconds = bittersweet / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds - (hours*3600L + minutes*60L);
		String min = String.format("%02d", minutes);
		String sec = String.format("%02d", seconds);
		String hour = String.format("%02d", hours);
		String time = hour + ":" + min + ":" + sec;
	return time;
}
			
	
	/**
	 * Subtracts charOffset from each code, then reverses the order. Example with offset 70: codes
	 * {135, 136} become chars 65, 66, returned as 66, 65.
	 */
	public String unscrambleChars(int codes[]){
		int codeLength = codes.length;
		int codeLength2 = codeLength-1;
		int i = 0, j = codeLength2;
		StringBuffer sb = new StringBuffer();
		sb.setLength(codeLength);
		
		for(i=0; i<codeLength; i++)
			sb.setCharAt(i, (char) (codes[i] - charOffset));
		
		StringBuffer sb2 = new StringBuffer();
		sb2.setLength(codeLength);
		
		for(i=0; i<codeLength; i++, j--)
			sb2.setCharAt(i, sb.charAt(j));
		
		return sb2.toString();
	}

	
	public void initAudio(final Context context) {
		final Dialog updateDialog = new Dialog(context);
		updateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		updateDialog.setContentView(R.layout.device_btn_tip_dialog);
		updateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		float scaleFact = context.getResources().getDisplayMetrics().density;
		final LinearLayout tableRow = (LinearLayout) updateDialog.findViewById(R.id.tableRow222);
		final RelativeLayout originalView = (RelativeLayout)updateDialog.findViewById(R.id.tip1);
		WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display screen = winMan.getDefaultDisplay(); LayoutParams layPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layPar.copyFrom(updateDialog.getWindow().getAttributes());
		// The dialog window is sized to the full display.
		layPar.width = screen.getWidth(); layPar.height = screen.getHeight();
		updateDialog.getWindow().setAttributes(layPar);
		Button layoutButton = (Button)updateDialog.findViewById(R.id.bottomTransBtn);	
		layoutButton.setOnClickListener(new OnClickListener() {
			  @Override public void onClick(View v) {
				  hideLayoutAndDialog(originalView, updateDialog, tableRow);
			    }
			  });
		originalView.setOnClickListener(new OnClickListener() {
			  @Override public void onClick(View v) {
				helper.loadNativeAd(requestCode, hostActivity, appContext);
			  updateDialog.dismiss();
				    }
					  });
		
		// Returns true for every key, so the dialog consumes all keys. Only a released Back key
		// loads the ad and closes it.
		updateDialog.setOnKeyListener(new OnKeyListener()
		{@Override public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event){
			
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					helper.loadNativeAd(requestCode, hostActivity, appContext);
		        updateDialog.dismiss(); 
		        }
				return true;
			
			}//End of OnKey(){
			});//End of setOnKey
		
		updateDialog.show();

	}
		
	public void loadDuration(MediaPlayer mp){
		duration = mp.getDuration(); long seconds = duration / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds-(hours*3600L + 60*minutes);
		// The hour field is dropped when zero. 125000 ms shows "02:05", 3725000 ms shows
		// "01:02:05".
		if(hours==0)
			currentTitle=String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		else
			currentTitle=String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		
		elapsedView.setText(currentTitle);
	}
	
	public String getPositionInfo(Socket s) {
		String requestMsg="";
    	String responseBody="", time="", duration="", result=null;
    	String getPositionInfoMsg="POST "+MainActivity.instance.avTransportUrl+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#GetPositionInfo\"\r\n" +
				"Content-Length: "+getPositionInfoRequest.length()+"\r\n" +
				"Host: "+MainActivity.instance.deviceIp+":"+MainActivity.instance.devicePort+"\r\n\r\n"; 
		
		try{ 
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			// Headers and SOAP body go out as two writes on the same stream. The order matters,
			// headers first.
			bytes=getPositionInfoMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=getPositionInfoRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			// Reads until end of stream. This ends only because "Connection: Close" asks the
			// device to close after replying.
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			requestMsg = responseBody;
			
			responseBody=requestMsg.toLowerCase();
			// The response is lowercased first so tags match whatever case the device uses. 9 and
			// 15 are the lengths of "<reltime>" and "<trackduration>", so only the text between
			// the tags is kept.
			time = responseBody.substring((responseBody.indexOf("<reltime>")+9), responseBody.indexOf("</reltime>"));
			duration = responseBody.substring((responseBody.indexOf("<trackduration>")+15), responseBody.indexOf("</trackduration>"));
			// Result is "time#duration". getSeekTime splits on "#" and expects this shape. It is
			// null if the exchange or parsing fails.
			result = time+"#"+duration;
			
			// Closing a socket's stream closes the socket, so every call needs a fresh Socket.
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nPosition Info Msg Error exception....");
		}
		
		return result;
	}
	
	
	public void updateVideoDuration(VideoView videoView){
		duration = videoView.getDuration(); long seconds = duration / 1000;
		long hours = seconds / 3600L;
		long minutes = (seconds - hours*3600L) / 60L;
		seconds = seconds-(hours*3600L + 60*minutes);
		if(hours==0)
			currentTitle=String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		else
			currentTitle=String.format("%02d", hours)+":"+String.format("%02d", minutes)+":"+String.format("%02d", seconds);
		
		totalDurationLabel.setText(currentTitle);
	}
	
	public String getTransportInfo(Socket s) {
		String requestMsg="";
	    String responseBody="", state=null;
	    String getTransportInfoMsg="POST "+MainActivity.instance.avTransportUrl+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#GetTransportInfo\"\r\n" +
				"Content-Length: "+getTransportInfoRequest.length()+"\r\n" +
				"Host: "+MainActivity.instance.deviceIp+":"+MainActivity.instance.devicePort+"\r\n\r\n"; 
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			
			bytes=getTransportInfoMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=getTransportInfoRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			requestMsg = responseBody;
			responseBody=requestMsg.toLowerCase();
			// 23 is the length of "<currenttransportstate>".
			state = responseBody.substring((responseBody.indexOf("<currenttransportstate>")+23), responseBody.indexOf("</currenttransportstate>"));
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nTransport Info Msg Error exception....");
		}
		
		return state;
	}
	
public void showVideoThumbnail(Context context, String MediaPath4){
		
		String separator="/", fileName=MediaPath4;
		// Shows only the part after the last "/". A path without "/" shows in full.
		if(MediaPath4.lastIndexOf(separator)!=-1 ) fileName=MediaPath4.substring(MediaPath4.lastIndexOf(separator)+1, MediaPath4.length()); 
		durationView.setText(fileName);
		
				Bitmap bmp = ThumbnailUtils.createVideoThumbnail(MediaPath4, MediaStore.Video.Thumbnails.MINI_KIND);
				// The thumbnail is only stored here, not applied to a view.
				backgroundDrawable = new BitmapDrawable(bmp);
		
	}
    	
    public int getVolume(Socket s) {
		String requestMsg="";
		String responseBody="";
		int vol=0;
		String getVolMsg="POST "+MainActivity.instance.renderingControlUrl+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#GetVolume\"\r\n" +
				"Content-Length: 478\r\n" +
				"Host: "+MainActivity.instance.deviceIp+":"+MainActivity.instance.devicePort+"\r\n\r\n"; 
					
		String getVolReq = "<?xml version=\"1.0\"?>\r\n" +
						"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body><m:GetVolume " +
					"xmlns:m=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID " +
					"xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID><Channel " +
					"xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">Master</Channel>" +
					"</m:GetVolume></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";	
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			
			bytes=getVolMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=getVolReq.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			int bytesRead = 0;
			while (true) {
				bytesRead = is.read(tmp);
				if(bytesRead==-1)break;
				responseBody = responseBody + new String(tmp).substring(0, bytesRead);
			}
			requestMsg = responseBody;
			responseBody=requestMsg.toLowerCase();
			// 15 is the length of "<currentvolume>". Any failure leaves vol at 0.
			String volumeText = responseBody.substring((responseBody.indexOf("<currentvolume>")+15), responseBody.indexOf("</currentvolume>"));
			vol= Integer.parseInt(volumeText);
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
				System.out.println("\nGetVolume Msg Error exception....");
		}
		
		return vol;
	}
   		
    /**
     * true clears the selection, turns autoPlay off and selects all items. false clears everything
     * and turns autoPlay back on. Both resize selectedFlags to itemCount.
     */
    public void setSelectionMode(boolean start){
    	int i=0;
    	int max = itemCount;
    	if(start){
    	autoPlay=!start;
    	selectedFlags = new boolean[max];  
    	selectedPaths = "";
    	showProgressDialog(context);
    	selectAll();
    	}
    	else{
    	autoPlay=!start;
    	selectedFlags = new boolean[max];  
    	selectedPaths = "";
    	for(i=0; i<itemCount; i++) selectedFlags[i] = false; 
    	selectedCount=0;
    	counterLabel.setText(selectedCount+"  Items selected");
    	
    	// The adapter refresh is posted to the UI thread because this method may be called from
    	// other threads.
    	runOnUiThread(new Runnable() 
    	{
    		@Override public void run() {
    			mediaAdapter.notifyDataSetChanged();
    		}
    	});
    	}
    	
    }

    public void sendPause(Socket s) {
    	String pauseMsg="POST "+MainActivity.instance.avTransportUrl+" HTTP/1.1\r\n" +
				"Cache-Control: no-cache\r\n"+
				"Connection: Close\r\n"+
				"Pragma: no-cache\r\n"+
				"Content-Type: text/xml; charset=\"utf-8\"\r\n" +
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
				"SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Pause\"\r\n" +
				"Content-Length: "+pauseRequest.length()+"\r\n" +
				"Host: "+MainActivity.instance.deviceIp+":"+MainActivity.instance.devicePort+"\r\n\r\n"; 
		
		try{
		    OutputStream os = s.getOutputStream();
		    InputStream is = s.getInputStream();
		    byte[] bytes;
		    byte[] tmp;					
			tmp=new byte[5000];
		    
			bytes=pauseMsg.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			bytes=pauseRequest.getBytes("UTF-8");
			os.write(bytes, 0, bytes.length);
			
			// Only the first chunk of the response is read; its content is not used
			int bytesRead = is.read(tmp);
			if(bytesRead!=-1) new String(tmp).substring(0, bytesRead);
			
			os.flush();
			os.close();
			is.close();
		}catch (Exception e) {
			System.out.println("\nPause Msg Error exception....");
		}
	}
    
    public void prepareMediaStream(String mediaPath){
    	
    	// The path must contain a dot. The extension check is case sensitive, so ".PNG" takes the
    	// plain-file branch.
    	if(mediaPath.substring(mediaPath.lastIndexOf("."), mediaPath.length()).equals(".png")){
        	// errorCount is set before decoding, so it stays 1 even if decoding fails.
        	try{ errorCount=1;
        	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        	Bitmap b1 = BitmapFactory.decodeFile(mediaPath.toString());
    		    // PNGs are re-encoded as JPEG at quality 100. contentLength is then the encoded
    		    // size, not the file size, and the bytes are served from bufferedStream.
    		    b1.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
    		    byte[] byteArray = byteArrayOutputStream.toByteArray();
    		    
    		    contentLength = byteArray.length; 
    		    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
    		    bufferedStream = new BufferedInputStream(byteArrayInputStream);
    	      
    		    byteArrayOutputStream.flush();
    		    byteArrayOutputStream.close();
        	}catch(Exception E){}
	    	
	    	}
	    	else{
	    		// Other files are sent as they are. File.length() is 0 when the file does not
	    		// exist.
	    		contentLength = new File(mediaPath).length(); errorCount=0;
	    	}
    	
    }
    
    public void showPermissionDialog(final Context context, String header, String message, final int apiReportCode){
    	final Dialog dialog = new Dialog(context);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.permission_dlg);
    	
    	float scaleFact = context.getResources().getDisplayMetrics().density;
		int Margins = (int) (25 * scaleFact);
		WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display screen = winMan.getDefaultDisplay(); LayoutParams layPar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layPar.copyFrom(dialog.getWindow().getAttributes());
		// The dialog is 25 dp narrower than the screen, scaled by density.
		layPar.width = screen.getWidth()-Margins;
		dialog.getWindow().setAttributes(layPar);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    	
    	Button OkBtn = (Button)dialog.findViewById(R.id.cancelbtn);
    	TextView faq = (TextView)dialog.findViewById(R.id.faq);
    	TextView msg = (TextView)dialog.findViewById(R.id.msg);
    	
    	faq.setText(header);
    	msg.setText(message);
    	
    	RelativeLayout contact = (RelativeLayout) dialog.findViewById(R.id.contact);
    	// Themes "1"–"2" and "3"–"5" get different colours. Any other theme keeps the layout
    	// defaults.
    	if(MainActivity.instance.theme.equals("1") || MainActivity.instance.theme.equals("2")){
    	contact.setBackgroundColor(Color.parseColor("#EBF1F5"));
    	msg.setTextColor(Color.parseColor("#57696F"));
    	}else if(MainActivity.instance.theme.equals("3")|| MainActivity.instance.theme.equals("4")|| MainActivity.instance.theme.equals("5")){
    		contact.setBackgroundResource(R.drawable.basic_rect_filled);
    		msg.setTextColor(Color.parseColor("#9D9D9D"));
    	}
    	
    	OkBtn.setOnClickListener(new OnClickListener() { 
        	@Override public void onClick(View v) {
        		// permissionRequestCode (2) identifies this request in the permission result.
        		ActivityCompat.requestPermissions(ShareMedia.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        		dialog.dismiss();
        	}
		});
    
    	dialog.show();

}
}
