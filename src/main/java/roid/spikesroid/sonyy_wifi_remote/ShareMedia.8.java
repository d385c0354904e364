package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.Random;

public class ShareMedia extends Activity{
	int connectState = 0;
	boolean autoPlay = true;
	int selectedIndex = -1;
	String mediaPath;
	MediaPlayer mp;
	int serverPort = 10043;
	String pendingName = null;
	int connectionMode = 0;
	int currentIndex;
	String didlXml = null;
	String httpHeader = null;
	String contentType;
	String[] commandArgs;
	int itemCount = 0;
	// initial tab is 1
	int currentTab = 1;
	TextView currentDurationLabel;
	TextView totalDurationLabel;
	TextView elapsedText,durationTotal;
	SeekBar seekBar;
    VideoView videoView;
    ImageView cdImage;
    BitmapDrawable backgroundDrawable;
    ImageButton videoPlayButton, audioPlayButton;
    String currentTitle;
    SeekBar audioSeekBar;
    TextView audioDurationTotal;
    String album, artist, genre, currentArtist, currentAlbum, composer;
    TextView titleView;
    String[] mediaPaths2;
    Context context;
    Handler uiHandler;
    byte[] imageBytes;
    String pendingAction;
    public static Map<String, String> videoMimeTypes;
	ImageView previewImage;
	public static Map<String, String> audioMimeTypes;

	// escapes text for the DIDL-Lite document, which is itself escaped inside the SOAP body
	private static String escapeDidlText(String text) {
		// A null name stays null, and string concatenation then writes the literal text "null"
		// into the title.
		if (text == null) {
			return null;
		}
		// Replace "&" first so the entities added by the next two replaces are not escaped again.
		// For example, "a<b" becomes "a&amp;lt;b": the SOAP parser reads that as "a&lt;b" inside
		// the DIDL text, and the DIDL parser then gives back "a<b".
		return text.replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;");
	}

	// Sends SetAVTransportURI for the file on the current tab; returns 0 if the clip is too short to play
	@SuppressLint("NewApi")
	int sendMedia(Socket videosocket,String result) {
		String proceed = "no";
		// File.length() is 0 for a missing file; this value becomes the size attribute of the res
		// element.
		long ct = new java.io.File(result).length();
		// check current tab
		if (currentTab == 1) {
		// A fresh id from 40000000 to 49999999 on each call gives every send a new media URL;
		// CurrentURI and the res element use the same id.
		int id    = (40000000 + new Random().nextInt(10000000));
			didlXml = "<?"+ "xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\""
			+ " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">"
			+ "<InstanceID>0</InstanceID><CurrentURI>http://"
			+ pendingName + ":" + serverPort +"/dlna/image/"+id
			+ "</CurrentURI><CurrentURIMetaData>&lt;DIDL-Lite xmlns=&quot;urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/&quot; "
			+ "xmlns:dc=&quot;http://purl.org/dc/elements/1.1/&quot; xmlns:upnp=&quot;urn:schemas-upnp-org:metadata-1-0/upnp/&quot; "
			+ "xmlns:dlna=&quot;urn:schemas-dlna-org:metadata-1-0/&quot; xmlns:sec=&quot;http://www.sec.co.kr/dlna&quot;&gt;"
			+ "&lt;item id=&quot;1&quot; parentID=&quot;0&quot;&gt;&lt;dc:title&gt;IMG-20170916-WA0001&lt;/dc:title&gt;"
			+ "&lt;upnp:class&gt;object.item.imageItem.photo&lt;/upnp:class&gt;&lt;res sec:URIType=&quot;public&quot; protocolInfo=&quot;http-get:*:image/jpeg:*&quot;&gt;"
			+ "http://"+ pendingName + ":" + serverPort +"/dlna/image/"+id
			+ "&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			// The header is built after didlXml because Content-Length is taken from its length.
			httpHeader = "POST "+ MainActivity.selectedRenderer.avTransportPath +" HTTP/1.1\r\nCache-Control: no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"
			+ "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\nSOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n"
			+ "Content-Length: "+ didlXml.length() +"\r\n"+ "Host: " + MainActivity.selectedRenderer.host + ":" + MainActivity.selectedRenderer.port + "\r\n\r\n";
			proceed = "yes"; 
		} 
		else if (currentTab == 2) {
			// get file name 
			String filename = result;
			// Keeps the text after the last "/", e.g. "/sdcard/a.mp4" gives "a.mp4"; a path with
			// no slash is used whole.
			if(result.lastIndexOf("/") != -1){
				filename = result.substring(result.lastIndexOf("/") + 1 , result.length());
			}
			int id    = (40000000 + new Random().nextInt(10000000));
			// With no "." in the path, lastIndexOf gives -1 and the whole lowercased path becomes
			// the lookup key, so the type falls back to video/mp4.
			String extension = result.substring(result.lastIndexOf(".") + 1, result.length()).toLowerCase();
			contentType = (String)videoMimeTypes.get(extension);
			if (contentType == null){
				contentType = "video/mp4";
			}
			// get duration
			String duration = getFileDuration(result);
			// Expects "HH:MM:SS" with at least three parts; only hours and minutes of exactly "00"
			// with seconds of 3 or less count as too short, e.g. "00:00:03".
			commandArgs = duration.split(":");
			if(commandArgs[0].equals("00") && commandArgs[1].equals("00") && (Integer.parseInt(commandArgs[2]) <= 3)){
				proceed = "no";  
			}
			else{
				proceed = "yes";
			}
			didlXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?><s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" "
					+ "xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
					+ "<CurrentURI>http://"+ pendingName + ":" + serverPort +"/dlna/media/"+id+"</CurrentURI>"
					+ "<CurrentURIMetaData>&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
					+ " xmlns:sec=\"http://www.sec.co.kr/\"&gt;&lt;item id=\""+id+"\" parentID=\"video\" restricted=\"0\"&gt;&lt;dc:title&gt;"+escapeDidlText(filename)+"&lt;/dc:title&gt;"
					+ "&lt;dc:creator&gt;AllConnect&lt;/dc:creator&gt;&lt;upnp:class&gt;object.item.videoItem&lt;/upnp:class&gt;&lt;res protocolInfo=\"http-get:*:"+ contentType+":DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;"
					+ "DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" size=\""+ct+"\" duration=\""+duration+"\"&gt;http://"+ pendingName + ":" + serverPort +"/dlna/media/"+id+"&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			httpHeader = "POST " + MainActivity.selectedRenderer.avTransportPath + " HTTP/1.1\r\n" 
					+"User-Agent: Android/6.0.1 UPnP/1.0 SpikesRoid/2.0\r\nSoapaction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n" + "Content-Type: text/xml;charset=\"utf-8\"\r\n" 
					+"Host: "+ MainActivity.selectedRenderer.host + ":" + MainActivity.selectedRenderer.port + "\r\n"  + "Content-Length: "+ didlXml.length() + "\r\n" + "\r\n";
			// View changes go through uiHandler so they run on that handler's thread, not the
			// caller's.
			uiHandler.post(new Runnable(){
				public void run() {
					// update label
					TextView mediaNameView = (TextView) findViewById(R.id.mediaName);
					mediaNameView.setSelected(true);
					String file = result;
					if(file.lastIndexOf("/") != -1){
						file = file.substring(file.lastIndexOf("/") + 1, file.length());
					}
					mediaNameView.setText(file);
				}
			});

		} 
		else if(currentTab == 3){
			// get file name 
			String filename = result;
			if(result.lastIndexOf("/") != -1){
				filename = result.substring(result.lastIndexOf("/") + 1 , result.length());
			}
			int id    = (40000000 + new Random().nextInt(10000000));
			String extension = result.substring(result.lastIndexOf(".") + 1, result.length()).toLowerCase();
			contentType = (String)audioMimeTypes.get(extension);
			if (contentType == null)
			    contentType = "audio/mpeg";
		    String duration = getFileDuration(result);
			commandArgs = duration.split(":");
			if(commandArgs[0].equals("00") && commandArgs[1].equals("00") && Integer.parseInt(commandArgs[2]) <= 3){
				proceed = "no";  
		    }
			else{
				proceed = "yes";
			}
			// The DIDL below reads album, artist, genre, pendingAction, currentArtist,
			// currentAlbum and composer, so it is built only after loadMetadata is called.
			loadMetadata(result, 1);
			uiHandler.post(new Runnable(){
				public void run() {
					showTrackInfo(context, result, pendingAction, album, artist, genre, imageBytes);
				}
			});
			// The DIDL sits inside CurrentURIMetaData, so its markup is escaped once (&lt;) and
			// literal "<unknown>" values are escaped twice.
			didlXml = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>"
					+"<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+"<s:Body><u:SetAVTransportURI xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID>"
					+"<CurrentURI>http://"+ pendingName + ":" + serverPort +"/dlna/audio/"+id+"</CurrentURI><CurrentURIMetaData>"
					+"&lt;DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
					+" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:sec=\"http://www.sec.co.kr/\"&gt;&lt;item id=\""+id+"\" parentID=\"audio\" restricted=\"0\"&gt;"
					+"&lt;dc:title&gt;"+pendingAction+"&lt;/dc:title&gt;&lt;dc:creator&gt;&amp;lt;unknown&amp;gt;&lt;/dc:creator&gt;"
					+"&lt;upnp:class&gt;object.item.audioItem.musicTrack&lt;/upnp:class&gt;&lt;upnp:b&gt;mp3&lt;/upnp:b&gt;"
					+"&lt;upnp:d role=\"Performer\"&gt;&amp;lt;unknown&amp;gt;&lt;/upnp:d&gt;&lt;upnp:artist role=\"AlbumArtist\"&gt;"+artist+"&lt;/upnp:artist&gt;"
					+"&lt;upnp:album&gt;"+album+"&lt;/upnp:album&gt;&lt;upnp:genre&gt;"+genre+"&lt;/upnp:genre&gt;"
					+"&lt;dc:date&gt;"+currentArtist+"-01-02&lt;/dc:date&gt;&lt;upnp:artist role=\"Performer\"&gt;"+currentAlbum+"&lt;/upnp:artist&gt;"
					+"&lt;upnp:author role=\"Composer\"&gt;"+composer+"&lt;/upnp:author&gt;"
					+"&lt;upnp:albumArtURI&gt;http://"+ pendingName + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/upnp:albumArtURI&gt;"
					+"&lt;upnp:l&gt;http://"+ pendingName + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/upnp:l&gt;"
					+"&lt;res protocolInfo=\"http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\" size=\""+ct+"\" duration=\""+duration+"\"&gt;"
					+"http://"+ pendingName + ":" + serverPort +"/dlna/audio/"+id+"&lt;/res&gt;&lt;res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN;"
					+"DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=00d00000000000000000000000000000\"&gt;http://"+ pendingName + ":" + serverPort +"/dlna/audio/"+id+"/thumbnail&lt;/res&gt;&lt;/item&gt;&lt;/DIDL-Lite&gt;"
					+"</CurrentURIMetaData></u:SetAVTransportURI></s:Body></s:Envelope>";
			httpHeader = "POST " + MainActivity.selectedRenderer.avTransportPath + " HTTP/1.1\r\n" 
					+"User-Agent: Android/6.0.1 UPnP/1.0 SpikesRoid/2.0\r\nSoapaction: \"urn:schemas-upnp-org:service:AVTransport:1#SetAVTransportURI\"\r\n" + "Content-Type: text/xml;charset=\"utf-8\"\r\n" 
					+"Host: "+ MainActivity.selectedRenderer.host + ":" + MainActivity.selectedRenderer.port + "\r\n"  + "Content-Length: "+ didlXml.length() + "\r\n" + "\r\n";
		}
		else {
			proceed = "yes";
		}
		if (proceed == "yes") {
			try {				
OutputStream os = videosocket.getOutputStream();
InputStream is = videosocket.getInputStream();
byte[] bdataNew   = new byte[1000];
byte[] ip = httpHeader.getBytes("UTF-8");
os.write(ip, 0, ip.length);
byte[] bdata1 = didlXml.getBytes("UTF-8");
os.write(bdata1, 0, bdata1.length);
// A single read of up to 1000 bytes; it blocks until the renderer replies or closes the
// connection.
int read = is.read(bdataNew);
String response = null;
if ( read != -1 ) {
	response = new String(bdataNew).substring(0, read);
}

			} catch (Exception e1) {
				System.out.println("\nSetAVTransportURI Msg Error exception....");
			} 
		} else {
		
			// Shows minutes and seconds from the parsed duration, e.g. "00:00:02" shows "00:02".
			uiHandler.post(new Runnable(){
				public void run() {
					currentDurationLabel.setText("00:00 / ");
					totalDurationLabel.setText(commandArgs[1]+":"+commandArgs[2]);
					Toast.makeText(context, "Very small clip to play (Duration:  "+commandArgs[1]+":"+commandArgs[2]+")", Toast.LENGTH_SHORT).show();
		Toast.makeText(context, "Very small clip to play (Duration:  "+commandArgs[1]+":"+commandArgs[2]+")", Toast.LENGTH_SHORT).show();
					
				}
			});
			return 0;
		}
		return 1;
	}
	// play next audio track in the list
	public void playNext() {
		currentIndex ++;
		if(currentIndex == itemCount){
			currentIndex = 0;
		} 
		if(currentIndex != itemCount){
			audioPlayButton.setImageResource(R.drawable.btn_play);
			cdImage.setAnimation(null);
			// stop then reset returns the MediaPlayer to the idle state, which setDataSource
			// requires.
			mp.stop();
			mp.reset();
			elapsedText.setText(currentTitle);
			elapsedText.setText("00:00 / ");
			audioSeekBar.setProgress(0);
			connectState = 0;
			try {
				// select next track on queue
				String nextItem = mediaPaths2[currentIndex];
				mediaPath = nextItem;
				String result = nextItem;
                showAudioDetails(context, result);
				mp.setDataSource(mediaPath);
				// prepare runs synchronously; on failure the error is printed and the rotation
				// animation still starts.
				mp.prepare();
			} catch (Exception e) {
				System.out.println("Play error...");
				e.printStackTrace();
			}
			cdImage.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.rotate_clockwise));
		} 

	}
	/**
	 * Sends RenderingControl SetMute for InstanceID 0 and channel Master; state is written as an
	 * int into a UPnP boolean, so 1 mutes and 0 unmutes.
	 */
	public void setMute(Socket socket, int state) {
		String header = null;
		String body = null;
		        body="<?"+ "xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope" 
		        	+" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
			        +" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" 

			       +"<SOAP-ENV:Body><m:SetMute xmlns:m=\"urn:schemas-upnp-org:service:RenderingControl:1\"><InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">"+
		0+"</InstanceID><Channel xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">"
		+"Master"+"</Channel><DesiredMute xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"boolean\">"+
		state+"</DesiredMute></m:SetMute></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
// Content-Length counts chars, which equals the UTF-8 byte count here because the body holds only
// ASCII literals and an int.
header= "POST "+MainActivity.selectedRenderer.renderingControlPath+" HTTP/1.1\r\nCache-Control: no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; charset=\"utf-8\"\r\n"+
                "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"+
                "SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#SetMute\"\r\n"+
                "Content-Length: "+body.length()+"\r\n"+
                "Host: "+ MainActivity.selectedRenderer.host + ":" + MainActivity.selectedRenderer.port + "\r\n"+
                "\r\n";
        System.out.println("\n================= SetMute ============================\n");
        try {
            OutputStream os = socket.getOutputStream();
            InputStream is = socket.getInputStream();
            // Only the first chunk of the reply, up to 5000 bytes, is read and printed.
            byte[] bdataNew   = new byte[5000];
            byte[] ip = header.getBytes("UTF-8");
            os.write(ip, 0, ip.length);
            byte[] bdata1 = body.getBytes("UTF-8");
            os.write(bdata1, 0, bdata1.length);
            int read = is.read(bdataNew);
            String response = null;
            if ( read != -1 ) {
                response = new String(bdataNew).substring(0, read);
            }
            System.out.println("Response from player for SetMute:-\n"+ response);
            // Closing a socket's stream closes the socket too, so each SetMute call needs a fresh
            // connected socket.
            os.flush();
		    os.close();
		    is.close();
        } catch (Exception e1) {
            System.out.println("\nSetMute Msg Error exception....");
        } 
        System.out.println("\n================= SetMute ============================\n");
	}
	// play next video in the list
	public void playNextVideo() {
		currentIndex ++;
		if(currentIndex == itemCount){
			currentIndex = 0;
		} if(currentIndex != itemCount){
			videoView.stopPlayback();
			videoPlayButton.setImageResource(R.drawable.btn_play);
			videoView.setBackgroundDrawable(backgroundDrawable);
			currentDurationLabel.setText(currentTitle);
			currentDurationLabel.setText("00:00 / ");
			seekBar.setProgress(0);
			connectState = 0;
			// select next video on queue
			String nextItem = mediaPaths2[currentIndex];
			mediaPath = nextItem;
			String result = nextItem;
			showVideoThumbnail(context, result);
			videoView.setVideoPath(mediaPath);
		} 
	}		
	
	/**
	 * Sends RenderingControl SetVolume for InstanceID 0 and channel Master; DesiredVolume is typed
	 * ui2, an unsigned 16-bit value, so state must be from 0 to 65535.
	 */
	public void setVolume(Socket socket, int state) {
			        String header = null;
			        String body = null;
			                body="<?"+ "xml version=\"1.0\"?>\r\n<SOAP-ENV:Envelope" 
			                	+" xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\""
				             +" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" 
				             +"<SOAP-ENV:Body><m:SetVolume xmlns:m=\"urn:schemas-upnp-org"+
				             ":service:RenderingControl:1\"><InstanceID xmlns:dt=\"urn:s"+
				             "chemas-microsoft-com:datatypes\" dt:dt=\"ui4\">"+
				             0+"</InstanceID><Channel xmlns:dt=\"urn:schemas-microsoft-co"+
				             "m:datatypes\" dt:dt=\"string\">"+
				             "Master"+"</Channel><DesiredVolume xmlns:dt=\"urn:schemas-mi"+
				             "crosoft-com:datatypes\" dt:dt=\"ui2\">"+
				             state+"</DesiredVolume></m:SetVolume></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
								
				header= "POST "+MainActivity.selectedRenderer.renderingControlPath+" HTTP/1.1\r\nCache-Control: "
				+ "no-cache\r\nConnection: Close\r\nPragma: no-cache\r\nContent-Type: text/xml; char"
				+ "set=\"utf-8\"\r\n"+
				"User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.76"
				+ "00.16385 DLNADOC/1.50\r\n"+
				"SOAPAction: \"urn:schemas-upnp-org:service:RenderingControl:1#SetVolume\"\r\n"+
				"Content-Length: "+body.length()+"\r\n"+
				"Host: "+ MainActivity.selectedRenderer.host + ":" + MainActivity.selectedRenderer.port + "\r\n"+
				"\r\n";
				
			            try {
			            	
OutputStream os = socket.getOutputStream();
InputStream is = socket.getInputStream();
byte[] bdataNew   = new byte[5000];

byte[] ip = header.getBytes("UTF-8");
os.write(ip, 0, ip.length);

byte[] bdata1 = body.getBytes("UTF-8");

			os.write(bdata1, 0, bdata1.length);

int read = is.read(bdataNew);


String response = null;
if ( read != -1 ) {

	response = new String(bdataNew).substring(0, read);
}
			        				// As in setMute, closing the streams closes the socket, so a
			        				// socket serves one SetVolume only.
			        				os.flush();
			        				os.close();
			        				is.close();
			            } catch (Exception e1) {
			            	System.out.println("\nSetVolume Msg Error exception....");
			            } 
			       
	}
	
}
