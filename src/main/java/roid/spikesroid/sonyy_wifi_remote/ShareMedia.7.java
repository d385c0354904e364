package roid.spikesroid.sonyy_wifi_remote;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class ShareMedia extends Activity {

    public static Map<String, Bitmap> thumbnailCache;

    String hostAddress, currentArtist;
    String selectedPaths = "";
    TextView titleText, imageNameText;
    ImageView previewImage;
    GridView gridView;
    LinearLayout controlBar;
    int selectedCount = 0, firstVisible = 0, bufferCount = 0, loadStart = 0, endIndex = 0, itemCount = 0, socketTimeout = 2000, selectionMode = 0, currentTab = 1, columnCount = 1;
    ImageButton cancelSelectButton;
    RelativeLayout selectionPanel, audioPanel, audioPanel2;
    CheckBox allSelectCheckBox;
    boolean[] selectedFlags;
    //handler will communicate b/w background thread and the UI
    Handler uiHandler;
    View overlayView, audiosBar, deleteBar;
    ImageButton actionButton, browseButton;
    ShareMedia.MediaAdapter mediaAdapter;
    LinearLayout mediaTabsBars,actionBar;
    Dialog progressDialog, progressDialog2;

    // Hides the seek level label once the countdown ends
    public class SeekLevelTimer extends CountDownTimer {
        public SeekLevelTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long time) {
        }

        @Override
        public void onFinish() {
            columnCount = 1;
            seekLevelText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the UPnP AVTransport Play action and sends it on the given socket. The hostAddress
     * field is reused to hold the SOAP body, so it no longer holds an address after this call.
     */
    void sendPlayRequest(Socket socket) {
        hostAddress = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\"?>" +
                "<s:Envelope s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"" +
                " xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<s:Body>" +
                "<u:Play xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">" +
                "<InstanceID>0</InstanceID>" +
                "<Speed>1</Speed>" +
                "</u:Play>" +
                "</s:Body>" +
                "</s:Envelope>";
        // The body is plain ASCII, so its character count equals its UTF-8 byte count and can
        // serve as Content-Length.
        String headers = "POST " + MainActivity.selectedTv.controlPath + " HTTP/1.1\r\n" +
                "Cache-Control: no-cache\r\n" +
                "Connection: Close\r\n" +
                "Pragma: no-cache\r\n" +
                "Content-Type: text/xml; charset=\"utf-8\"\r\n" +
                "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n" +
                "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Play\"\r\n" +
                "Content-Length: " + hostAddress.length() + "\r\n" +
                "Host: " + MainActivity.selectedTv.ipAddress + ":" + MainActivity.selectedTv.port + "\r\n\r\n";
        try {
            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();
            byte[] ibuffer = new byte[1000];
            byte[] Header = headers.getBytes("UTF-8");
            // Headers go first; the trailing blank line separates them from the body written next.
            outputStream.write(Header, 0, Header.length);
            Header = hostAddress.getBytes("UTF-8");
            outputStream.write(Header, 0, Header.length);
            // Waits for one reply of at most 1000 bytes, so the renderer has answered before the
            // streams are closed.
            int read = inputStream.read(ibuffer);
            if (read != -1) {
                String replySock = new String(ibuffer);
                replySock = replySock.substring(0, read);
            }
            outputStream.flush();
            // Closing a socket's stream closes the socket, so the caller cannot reuse it.
            outputStream.close();
            inputStream.close();
        } catch (Exception ex) {
            System.out.println("\nPlay Msg Error exception....");
        }
    }

    public void resetViews() {

        selectedPaths = "";
        selectionMode = 0;
        selectedCount = 0;
        allSelectCheckBox.setChecked(false);
        actionButton.setVisibility(View.GONE);
        cancelSelectButton.setVisibility(View.GONE);
        selectionPanel.setVisibility(View.GONE);
        actionBar.setVisibility(View.VISIBLE);
        browseButton.setVisibility(View.VISIBLE);
        mediaTabsBars.setBackgroundColor(Color.parseColor("#252525"));

        // Tab 1 highlights overlayView, 2 deleteBar and 3 audiosBar. Any other value leaves all
        // three bars unchanged.
        if (currentTab == 1) {
            overlayView.setVisibility(View.VISIBLE);
            overlayView.setBackgroundColor(Color.parseColor("#30B9E2"));
            deleteBar.setVisibility(View.INVISIBLE);
            audiosBar.setVisibility(View.INVISIBLE);
        } else if (currentTab == 3) {
            audiosBar.setVisibility(View.VISIBLE);
            audiosBar.setBackgroundColor(Color.parseColor("#30B9E2"));
            overlayView.setVisibility(View.INVISIBLE);
            deleteBar.setVisibility(View.INVISIBLE);
        } else if (currentTab == 2) {
            deleteBar.setVisibility(View.VISIBLE);
            deleteBar.setBackgroundColor(Color.parseColor("#30B9E2"));
            overlayView.setVisibility(View.INVISIBLE);
            audiosBar.setVisibility(View.INVISIBLE);
        }
        // A fresh array clears every selection and matches its size to the current itemCount.
        selectedFlags = new boolean[itemCount];

        // The adapter refresh is posted to the UI thread, so the grid can be redrawn even when
        // this method runs on another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mediaAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * A direction of 0 sends target unchanged. Any other value replaces target with a time
     * computed from the TV's current position.
     */
    public void sendSeekRequest(Socket socket, String target, int direction) {
        try {

            if (direction != 0) {
                // The position is read over a separate connection because the given socket is kept
                // for the Seek request itself.
                Socket tempSocket = new Socket(MainActivity.selectedTv.ipAddress, Integer.parseInt(MainActivity.selectedTv.port));
                tempSocket.setSoTimeout(socketTimeout);
                String posInfo = getPositionInfo(tempSocket);
                tempSocket.close();

                target = getSeekTime(posInfo, direction);

                // The timer is started through uiHandler so it runs on the thread that owns the
                // views. columnCount stays 0 until the timer finishes about 2000 ms later.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        columnCount = 0;
                        new SeekLevelTimer(2000, 1000).start();
                    }
                });
            }

            String hostAddress = "<?xml version=\"1.0\"?>\r\n"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
                    "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                    + "<m:Seek xmlns:m=\"urn:schemas-upnp-org:service:AVTransport:1\">"
                    + "<InstanceID xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"ui4\">0</InstanceID>"
                    + "<Unit xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">REL_TIME</Unit>"
                    + "<Target xmlns:dt=\"urn:schemas-microsoft-com:datatypes\" dt:dt=\"string\">"
                    + target + "</Target></m:Seek></SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
            String headers = "POST " + MainActivity.selectedTv.controlPath + " HTTP/1.1\r\n" +
                    "Cache-Control: no-cache\r\n"
                    + "Connection: Close\r\n"
                    + "Pragma: no-cache\r\n"
                    + "Content-Type: text/xml; charset=\"utf-8\"\r\n"
                    + "User-Agent: Microsoft-Windows/6.1 UPnP/1.0 Windows-Media-Player-DMC/12.0.7600.16385 DLNADOC/1.50\r\n"
                    + "SOAPAction: \"urn:schemas-upnp-org:service:AVTransport:1#Seek\"\r\n"
                    + "Content-Length: " + hostAddress.length() + "\r\n"
                    + "Host: " + MainActivity.selectedTv.ipAddress + ":" + MainActivity.selectedTv.port + "\r\n\r\n";

            OutputStream outputStream = socket.getOutputStream();
            InputStream inputStream = socket.getInputStream();
            byte[] ibuffer = new byte[5000];
            byte[] Header = headers.getBytes("UTF-8");
            outputStream.write(Header, 0, Header.length);
            Header = hostAddress.getBytes("UTF-8");
            outputStream.write(Header, 0, Header.length);
            int read = inputStream.read(ibuffer);
            if (read != -1) {
                String replySock = new String(ibuffer);
                replySock = replySock.substring(0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
        } catch (Exception ex) {
            System.out.println("\nSeek Msg Error exception....");
        }
    }

    /**
     * Reloads thumbnails for the rows now on screen, using the first and last visible positions as
     * the load range.
     */
    public void resetThumbnailCache() {
        firstVisible = gridView.getFirstVisiblePosition();
        endIndex = gridView.getLastVisiblePosition();
        // The old map is emptied before it is replaced, so any holder of the previous static
        // reference also sees no stale bitmaps.
        if (thumbnailCache != null) {
            thumbnailCache.clear();
        }
        thumbnailCache = new HashMap<>();
        loadStart = firstVisible;
        bufferCount = endIndex;
        loadMediaFolder("hello");
    }
}
