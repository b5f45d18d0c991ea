/*
 * Checks that a download cut off mid-body leaves no cache file for its URL. A local server thread
 * answers one request with half of an announced chunk. The test then waits for the loader's
 * executor to finish before looking for the file.
 */
package com.velvitia.base.listview;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.ImageView;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    @Test
    public void anImageCutShortIsNotKeptInTheCache() throws Exception {
        // The server announces a 1 KB chunk, sends half of it and closes the connection.
        ServerSocket server = new ServerSocket(0);
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                // Reads header lines up to the blank one that ends the request, and only then
                // replies.
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) ;
                // Chunk sizes are hexadecimal, so 400 announces 1024 bytes.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes());
                socket.getOutputStream().write(new byte[512]);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).start();
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getLocalPort() + "/icon.png";
        ImageLoader loader = new ImageLoader(context);
        loader.displayImage(url, new ImageView(context));
        // shutdown lets the queued download finish; awaitTermination then waits up to 10 seconds,
        // so the file check comes after the download.
        loader.executorService.shutdown();
        assertTrue(loader.executorService.awaitTermination(10, TimeUnit.SECONDS));
        server.close();
        assertFalse(loader.getCacheFile(url).exists());
    }
}
