package roid.spikesroid.sonyy_wifi_remote;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class ShareMedia extends Activity {

	String contentType;
	String lastPath;
	Handler uiHandler;
	byte[] imageBytes;
	ImageView coverImage;
	int currentIndex;
	String[] mediaPaths;
	ImageButton playButton;
	TextView titleText;
	TextView volumeLevelText;
	Context context;
	ImageButton volumeButton;
	ImageView previewImage;
	TextView forwardText;
	TextView rewindText;
	LinearLayout bottomLayout;
	NetworkHelper dlnaHelper;
	RelativeLayout audioPanel;
	Dialog progressDialog;
	RelativeLayout audioPanel2;
	VerticalSeekBar verticalVolumeBar2;
	Cursor cursor;
	int connectState = 0;
	int progressPercent = 0;
	ControlsTimer cdTimer = null;
	HideBarTimer volumeTimer = null;
	int maxVolume2 = 0;
	Handler mainHandler = new Handler();
	int fileSize = 0;
	/**
	 * Fixed port for the local file server; only one server can hold it at a time.
	 */
	int serverPort = 10043;
	String pendingName = null;
	int connectionMode = 0;
	long contentLength = 0L;
	ServerSocket serverSocket = null;
	String didlXml = null;
	String receivedData = null;
	/**
	 * Read timeout in milliseconds for the volume sockets.
	 */
	int socketTimeout = 2000;
	int pendingCount = 0;
	int connectionFailed = 0;
	// 1 = movies (images), 2 = videos, 3 = music
	int currentTab = 1;
	int rangeStart = 0;
	OutputStream outputStream = null;
	int currentVolume = 0;
	int lastVisible = 0;
	int currentVolume2 = 0;

	public class FileServerTask extends AsyncTask<String, Void, Void> {
	    @Override
	    protected Void doInBackground(String... args) {
	    	String path = args[0];
	    	new File(path);
	    	serverSocket = null;
	    	try {
	            serverSocket = new ServerSocket(serverPort);
	            // Each accepted client is handed to sendAsync, so the loop keeps accepting while
	            // earlier clients are still served. If port 10043 cannot be bound, the IOException
	            // ends the task at once.
	            while (serverSocket != null) {
	                clientSocket = serverSocket.accept();
	            	sendAsync(clientSocket, path);
	            }
	            System.out.println(">> Error: serverSocket was null <<");
	        } catch (IOException e) {
	        	System.out.println("Data Server error....");
	    	}
	    	System.out.println("Server closed gracefully....");
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	    }
	}

	public class ControlsTimer extends CountDownTimer {
		public ControlsTimer(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			// hide the controls unless they are still in use, then check again later
			if (TouchState.touching == 0) {
				controlsLayout.setVisibility(View.GONE);
			} else {
				cdTimer = new ControlsTimer(4000L, 1000L);
				cdTimer.start();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
		}
	}

	public void serveRequest(Socket clientSocket, String path)
	{
		byte[] data = new byte[1000];
		int bytesRead;
		File movie = new File(path);
    	try {
			// Only tabs other than 1 take contentLength from the file size; tab 1 headers use
			// whatever contentLength holds after prepareMediaStream.
			if(currentTab == 1)
			{
				prepareMediaStream(movie.toString());
			}
			else {
    			contentLength = movie.length();
			}
			OutputStream outToClient = clientSocket.getOutputStream();
			InputStream instream = clientSocket.getInputStream();
			outputStream = outToClient;
			// Only the first read of up to 1000 bytes is looked at, so a Range header past that
			// point is not seen and the reply starts at 0.
			if((bytesRead = instream.read(data)) > 0)
			{
				String response = new String(data); response = response.substring(0, bytesRead );
				String s6 = response.substring(0, 4);
				String s = response.substring(0, 3);
				// HEAD gets headers only, with no body, built per tab.
				if(s6.equals("HEAD"))
				{
					String response1 = null;
					if(currentTab == 1)
					{
		    			response1 = "HTTP/1.1 200 OK" + "\r\n"
			        			+ "Content-Length: " + contentLength + "\r\n"
			        			+ "Content-Type: image/jpeg\r\n"
			        			+ "Last-Modified: Sun, 16 Nov 2014 14:01:56 GMT\r\n"
			        			+ "Server: Microsoft-HTTPAPI/2.0\r\n"
			        			+ "Accept-Ranges: bytes\r\n"
			        			+ "ContentFeatures.DLNA.ORG: DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000\r\n"
			        			+ "TransferMode.DLNA.ORG: Interactive\r\n"
			        			+ "Date: " + formatHttpDate() + "\r\n"
			        			+ "\r\n";
					}
					else if(currentTab == 2)
					{
    	    			response1 = "HTTP/1.1 200 OK" + "\r\n"
        		            + "Content-Type: " +  this.contentType + "\r\n"
        		            + "Date: " + formatHttpDate() + "\r\n"
        		            + "Content-Length: " +  contentLength
        		            + "\r\n"
        		            + "TransferMode.dlna.org: Streaming\r\n"
        		            + "ContentFeatures.dlna.org: DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
        		            + "Accept-Ranges: bytes\r\n"
        		            + "Connection: keep-alive\r\n"
        		            + "\r\n";
        			}
					else if(currentTab == 3)
					{
    	    			response1 = "HTTP/1.1 200 OK" + "\r\n"
        		            + "Content-Type: " +  this.contentType + "\r\n"
        		            + "Date: " + formatHttpDate() + "\r\n"
        		            + "Content-Length: " +  contentLength
        		            + "\r\n"
        		            + "TransferMode.dlna.org: Streaming\r\n"
        		            + "ContentFeatures.dlna.org: DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
        		            + "Accept-Ranges: bytes\r\n"
        		            + "Connection: close\r\n"
        		            + "\r\n";
        			}

	    			byte[] data1 = response1.getBytes("UTF-8");
	    			outToClient.write(data1, 0, data1.length);
				}
				else if(s.equals("GET"))
				{
					// Both the request and didlXml are lowercased, so URI matching ignores case.
					String xmlLowerCase = response.toLowerCase();
					String xmlLowerCase2 = didlXml.toLowerCase();

					// The album art tag is searched in its escaped form because it sits inside
					// escaped metadata in didlXml.
					int startPosition2 = xmlLowerCase2.indexOf("&lt;upnp:albumarturi&gt;");
					int endPosition2 = xmlLowerCase2.indexOf("&lt;/upnp:albumarturi&gt;");

					String thumb_url = null;
					if(startPosition2!=-1 && endPosition2!=-1)
					{
						startPosition2 = startPosition2 + "&lt;upnp:albumarturi&gt;".length();
						String thumb_url1 = xmlLowerCase2.substring(startPosition2, endPosition2);
						String thumb_url2 = thumb_url1.substring(14, thumb_url1.length());
						int startPosition = thumb_url2.indexOf("/");
						thumb_url = thumb_url2.substring(startPosition, thumb_url2.length());
					}

					String imageUrl = null;
					startPosition2 = xmlLowerCase2.indexOf("<currenturi>");
					endPosition2 = xmlLowerCase2.indexOf("</currenturi>");

					if(startPosition2!=-1 && endPosition2!=-1)
					{
						startPosition2 = startPosition2 + "<currenturi>".length();
						String thumb_url1 = xmlLowerCase2.substring(startPosition2, endPosition2);
						String thumb_url2 = thumb_url1.substring(14, thumb_url1.length());
						int startPosition = thumb_url2.indexOf("/");
						imageUrl = thumb_url2.substring(startPosition, thumb_url2.length());
					}

					if(currentTab == 1)
					{
						if(xmlLowerCase.contains(imageUrl))
						{
    			            OutputStream out = outToClient;
			                String request = "HTTP/1.1 200 OK" + "\r\n"
			                		   + "Content-Length: " + (contentLength) + "\r\n"
			                		   + "Content-Type: image/jpeg\r\n"
			                		   + "Last-Modified: Sun, 16 Nov 2014 14:01:56 GMT\r\n"
			                		   + "Server: Microsoft-HTTPAPI/2.0\r\n"
			                		   + "Accept-Ranges: bytes\r\n"
			                		   + "ContentFeatures.DLNA.ORG: DLNA.ORG_PN=JPEG_LRG;DLNA.ORG_OP=01;DLNA.ORG_FLAGS=00d00000000000000000000000000000\r\n"
			                		   + "TransferMode.DLNA.ORG: Interactive\r\n"
			                		   + "Date: " + formatHttpDate() + "\r\n"
			                		   + "\r\n";
			                byte[] test = request.getBytes("UTF-8");
			                out.write(test, 0, test.length);
			                streamFile(movie, instream, out);

			                // Closing the server socket makes the pending accept() in
			                // FileServerTask throw, which ends its loop, so an image is served to
			                // one GET only.
			                if(serverSocket!=null)
			                	serverSocket.close();
						}
						else
	                        System.out.println("\n\n\n\n\t\t*** UNKNOWN IMAGE URI ---- ***\n\n");
					}
					else if(currentTab == 2)
					{
						if(!xmlLowerCase.contains(imageUrl))
							System.out.println("\n\n\n\n\t\t*** UNKNOWN VIDEO URI ---- ***\n\n");
						else
						{
							 OutputStream out = outToClient;
							 String xmlLowerCase1 = response.toLowerCase();

							 rangeStart = parseRangeStart(xmlLowerCase1, this.contentLength);

							 // With rangeStart 500 and contentLength 1000 this sends
							 // "Content-Range: bytes 500-999/1000" and "Content-Length: 500".
							 String request = "HTTP/1.1 206 Partial Content" + "\r\n"
	    		            		+ "Content-Type: " +  this.contentType + "\r\n"
	    		            		+ "Date: " + formatHttpDate() + "\r\n"
	    		            		+ "Cache-Control: private, max-age=20000\r\n"
	    		            		+ "Content-Range: bytes " + rangeStart + "-" + (this.contentLength-1) + "/" + this.contentLength + "\r\n"
	    		            		+ "TransferMode.dlna.org: Streaming\r\n"
	    		            		+ "ContentFeatures.dlna.org: DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
	    		            		+ "Accept-Ranges: bytes\r\n"
	    		            		+ "Connection: keep-alive\r\n"
	    		            		+ "Content-Length: " + (this.contentLength - rangeStart) + "\r\n"
	    		            		+ "\r\n";

							byte[] test = request.getBytes("UTF-8");
							out.write(test, 0, test.length);
							sendFileRange(movie, outToClient, rangeStart, this.contentLength - rangeStart, this.contentLength);
	    				}
					}
	    			else if(currentTab == 3)
    				{
	    				// On the music tab a request for the album art URI is answered from
	    				// imageBytes; any other request gets the audio file as a range.
	    				if(xmlLowerCase.contains(thumb_url))
	    				{
	    					if(xmlLowerCase.contains(thumb_url))
	    					{
								String request = "HTTP/1.1 200 OK" + "\r\n"
											   + "Content-Type: image/jpeg\r\n"
											   + "Date: " + formatHttpDate() + "\r\n"
						                	   + "Content-Length: " + imageBytes.length
						                	   + "\r\n"
						                	   + "TransferMode.dlna.org: Interactive\r\n"
						                	   + "ContentFeatures.dlna.org: DLNA.ORG_PN=JPEG_TN;DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG.FLAGS=00D00000000000000000000000000000\r\n"
						                	   + "Accept-Ranges: bytes\r\n"
						                	   + "Connection: close\r\n"
						                	   + "\r\n";

				                if(outToClient!=null)
				                {
				                	byte[] test2 = request.getBytes("UTF-8");
				                	outToClient.write(test2, 0, test2.length);
				                	sendAlbumArt(instream, outToClient);
				                }
	    					}
	    				}
	    				else
	    				{
	    					OutputStream out = outToClient;
	    					String xmlLowerCase1 = response.toLowerCase();

    						rangeStart = parseRangeStart(xmlLowerCase1, contentLength);

    						String request = "HTTP/1.1 206 Partial Content" + "\r\n"
    			            		 + "Content-Type: " +  this.contentType + "\r\n"
    			            		 + "Date: " + formatHttpDate() + "\r\n"
    			            		 + "Cache-Control: private, max-age=20000\r\n"
    			            		 + "Content-Range: bytes " + rangeStart + "-" + (contentLength-1) + "/" + contentLength + "\r\n"
    			            		 + "TransferMode.dlna.org: Streaming\r\n"
    			            		 + "ContentFeatures.dlna.org: DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000\r\n"
    			            		 + "Accept-Ranges: bytes\r\n"
    			            		 + "Connection: close\r\n"
    			            		 + "Content-Length: " + (contentLength - rangeStart) + "\r\n"
    			            		 + "\r\n";

    						byte[] test = request.getBytes("UTF-8");
    						out.write(test, 0, test.length);
    						sendFileRange(movie, outToClient, rangeStart, contentLength - rangeStart, contentLength);
	    				}
    				}
				}
    			if(clientSocket!=null)
    				clientSocket.close();
			}
    		else
            	System.out.println("\nClient has closed either in between or files are finished ..");
		} catch (IOException e) {
			System.out.println("Server error 2");
		}
	}

	/**
	 * Returns the first byte of a "bytes=N-" range, and 0 when there is no range, N does not parse
	 * or N lies outside 0..length-1. Example: "range: bytes=500-" with length 1000 gives 500;
	 * "bytes=1500-" or "bytes=-200" gives 0. Any end value after the dash is ignored, so replies
	 * always run to the end of the file.
	 */
	private int parseRangeStart(String request, long length)
	{
		int position = request.indexOf("bytes=");
		if(position == -1)
			return 0;
		String range = request.substring(position + "bytes=".length());
		int dash = range.indexOf("-");
		if(dash == -1)
			return 0;
		try {
			int start = Integer.parseInt(range.substring(0, dash).replaceAll(" ", ""));
			if(start < 0 || start >= length)
				return 0;
			return start;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@SuppressLint("NewApi")
	public void connectRenderer(final String path) {
		// The spinning cover shows only for video and music while the connection check runs.
		if(currentTab != 1) {
			coverImage.setVisibility(View.VISIBLE);
			coverImage.bringToFront();
			ImageView AVSpinner = coverImage;
			Animation myRotation = AnimationUtils.loadAnimation(this,
					R.anim.rotate);
			AVSpinner.startAnimation(myRotation);
		}

		lastPath = path;
		AsyncTask<Void, Void, String> threadTask = new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(Void... args)
			{
				String res="";

				// "NULL" marks an unknown ip or port; the result is then "0", which onPostExecute
				// treats as not connected.
				if(!MainActivity.device.ip.equals("NULL") && !MainActivity.device.port.equals("NULL"))
				{
					res += canConnect(MainActivity.device.ip, Integer.parseInt(MainActivity.device.port), 2000);
				}
				else
				{
					res += 0;
				}
				return res;
			}
			@Override
			protected void onPostExecute(String res)
			{
				// No views are touched once the activity is finishing.
				if(!isFinishing())
				{
					if(Integer.parseInt(res) == 1)
					{
						connectionFailed = 0;
						dlnaHelper = new NetworkHelper(context);
						connectionMode = dlnaHelper.getWifiOrMobileState();
						if(connectionMode==0)
							connectionMode = dlnaHelper.getActiveConnectionType();
						// The file server starts, and the player is told about the path, only when
						// connectionMode is 2 and pendingCount is 0; a mode of 0 from
						// getWifiOrMobileState falls back to getActiveConnectionType.
						if(connectionMode == 2 && pendingCount == 0)
						{
							AsyncTask<String, Void, Void> fileServerTask = new FileServerTask();
							// On API 11 and later plain execute() runs tasks one at a time, and
							// this server task never returns while its socket is open, so it needs
							// the thread pool to avoid blocking other tasks.
							if(Build.VERSION.SDK_INT>=11)
							{
								fileServerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
							}
							else {
								fileServerTask.execute(path);
							}
							sendToPlayer(path, 1);
						}
			        }
					else if(Integer.parseInt(res) == 0)
			        {
			        	System.out.println("Not Conected");
			        	connectionFailed = 1;
			        	refreshPlaylist();
			        	// When not connected, the bottom layout is shown again in place of
			        	// whichever audio panel was open.
			        	if(audioPanel.getVisibility()==View.VISIBLE)
			        	{
			        		bottomLayout.setVisibility(View.VISIBLE);
			        		audioPanel.setVisibility(View.GONE);
			        	}
			        	else if(audioPanel2.getVisibility()==View.VISIBLE)
			        	{
			        		bottomLayout.setVisibility(View.VISIBLE);
			        		audioPanel2.setVisibility(View.GONE);
			        	}
			        }
				}
			}
		};

		if(Build.VERSION.SDK_INT>=11)
		{
			threadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
			threadTask.execute((Void[])null);
		}
	}

	@SuppressLint("NewApi")
	public void sendVolumeCommand(final int code, String input, int value) {
		AsyncTask<Void, Void, Void> threadTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... args) {
				try {
					if(code == 1)
					{
						// maxVolume2 of 0 means not yet fetched; it is read from the device once
						// and then reused.
						if(maxVolume2 == 0)
							maxVolume2 = getMaxVolume("http://" + MainActivity.device.ip + ":" + Integer.parseInt(MainActivity.device.port) + MainActivity.device.controlUrl);
					}
					else if(code == 2)
					{
						if(maxVolume2 == 0)
							maxVolume2 = getMaxVolume("http://" + MainActivity.device.ip + ":" + Integer.parseInt(MainActivity.device.port) + MainActivity.device.controlUrl);
						Socket socket = new Socket(MainActivity.device.ip, Integer.parseInt(MainActivity.device.port));
						socket.setSoTimeout(socketTimeout);
						currentVolume = getVolume(socket);
						socket.close();
						// Converts the device volume to a bar percentage: maxVolume2 50 and
						// currentVolume 20 give 40.
						lastVisible = Math.round(((float)currentVolume/maxVolume2)*100);
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								if(currentVolume == 0)
								{
									volumeButton.setImageResource(R.drawable.mute_white);
									volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
								}
								else
								{
									volumeButton.setImageResource(R.drawable.volume_white);
									volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
								}
								volumeLevelText.setText(currentVolume + "");
								verticalVolumeBar2.setProgressAndThumb(lastVisible);
								// Reading the volume restarts a 5-second timer before the controls
								// hide.
								cdTimer = new ControlsTimer(5000L, 1000L);
								cdTimer.start();
							}
						});
					}
					else if(code == 3)
					{
						// Converts the bar percentage back to a device volume: maxVolume2 50 and
						// progressPercent 40 give 20. This relies on maxVolume2 set by an earlier
						// code 1 or 2; while it is 0 the volume sent is 0.
						currentVolume2 = Math.round(maxVolume2*progressPercent/100.0f);

						Socket socket = new Socket(MainActivity.device.ip, Integer.parseInt(MainActivity.device.port));
						socket.setSoTimeout(socketTimeout);
						setVolume(socket, currentVolume2);
						socket.close();
						// UI updates must run on the main thread
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								volumeLevelText.setText(currentVolume2 + "");
								if(currentVolume2 == 0)
								{
									volumeButton.setImageResource(R.drawable.mute_white);
									volumeLevelText.setTextColor(Color.parseColor("#ff0000"));
								}
								else
								{
									volumeButton.setImageResource(R.drawable.volume_white);
									volumeLevelText.setTextColor(Color.parseColor("#2090ea"));
								}
							}
						});
					}
				} catch (Exception e) {
					System.out.println("threadWork failed...");
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void args) {}
		};

		if(Build.VERSION.SDK_INT>=11)
		{
			threadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[])null);
		}
		else
		{
			threadTask.execute((Void[])null);
		}
	}
}
