package com.pritetec.Helper;

import com.pritetec.UniversalVariable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * The merchant API request of the newer screens, in the same form as the older tasks write
 * inline: the encrypted payload and the device id, then any extra name/value pairs, posted as a
 * form. The body comes back as one line; a literal "null" becomes "", and any failure comes back
 * as text starting with "Exception".
 */
public class PostRequest {

    public static String onPost(String url, String... fields)
    {
        try
        {
            MCrypt mcrypt = new MCrypt();

            String data = URLEncoder.encode("payload", "UTF-8") + "=" + URLEncoder.encode(MCrypt.bytesToHex(mcrypt.encrypt("YOUR_PAYLOAD_ROLE")), "UTF-8");
            data += "&" + URLEncoder.encode("device_id", "UTF-8") + "=" + URLEncoder.encode(UniversalVariable.android_device_id, "UTF-8");

            for(int i = 0; i + 1 < fields.length; i += 2)
            {
                data += "&" + URLEncoder.encode(fields[i], "UTF-8") + "=" + URLEncoder.encode(fields[i + 1], "UTF-8");
            }

            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(UniversalVariable.second_15);
            conn.setReadTimeout(UniversalVariable.second_15);
            // With output enabled, an HTTP connection sends the body as a POST.
            conn.setDoOutput(true);

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();

            InputStream is = conn.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) { sb.append(line); }
            wr.close();
            br.close();

            return (sb.toString().equals("null")) ? "" : sb.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "Exception: " + e.getMessage();
        }
    }
}
