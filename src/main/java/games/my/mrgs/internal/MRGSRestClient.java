/*
 * Performs one HTTP request with HttpURLConnection and keeps its outcome in fields for the caller
 * to read. A caller adds params, headers and files, may set timeouts or an output stream, then
 * calls Execute. Execute picks the method, openConnection configures the connection, and
 * performRequest adds headers, writes any body through addBodyIfExists and reads status, body and
 * response headers. Afterwards the getters and isTimeout report the result; an IOException is
 * stored rather than thrown. The lists are never cleared, so a second Execute resends every
 * earlier param, header and file.
 */
package games.my.mrgs.internal;

import android.util.Log;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.internal.api.HostProvider;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.utils.MRGSPair;
import games.my.mrgs.utils.MRGSStreamUtils;
import games.my.mrgs.utils.optional.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@SuppressWarnings({"MethodParameterOfConcreteClass", "ConcreteClassNamedInSignature"})
public class MRGSRestClient
{
    private static final String HEADER_CONTENT_TYPE = "Content-Type"; //NON-NLS
    private static final String twoHyphens      = "--"; //NON-NLS
    private static final String lineEnd         = "\r\n"; //NON-NLS

    // Each constant's toString is the Content-Type value sent with a body; for MULTIPART,
    // getBodyContentType also appends the boundary.
    public enum POSTType
    {
        PLAIN()
        {
            @Override
            public String toString()
            {
                return "text/plain"; //NON-NLS
            }
        },

        FORM()
        {
            @Override
            public String toString()
            {
                return "application/x-www-form-urlencoded"; //NON-NLS
            }
        },

        MULTIPART()
        {
            @Override
            public String toString()
            {
                return "multipart/form-data; charset=utf-8"; //NON-NLS
            }
        }
    }

    // toString supplies the verb passed to setRequestMethod.
    public enum RequestMethod
    {
        GET()
        {
            public String toString() {
                return "GET"; //NON-NLS
            }
        },

        POST()
        {
            public String toString() {
                return "POST"; //NON-NLS
            }
        },

        DELETE()
        {
            public String toString() {
                return "DELETE"; //NON-NLS
            }
        }
    }

    private final String url;
    private final Optional<SSLSocketFactory> sslFactory;
    private final HostProvider hostProvider;

    private final List<MRGSPair<String, String>> params = new ArrayList<>();
    private final List<MRGSPair<String, String>> headers = new ArrayList<>();
    private final List<MRGSPair<String, String>> files = new ArrayList<>();
    // When set, a 200 response body is copied into this stream and response is left unset.
    private Optional<OutputStream> outputStream = Optional.empty();

    // Result fields written by performRequest; exception is set only on an IOException, and
    // message holds the HTTP reason phrase.
    private int responseCode;
    private String message;
    private String response;
    private IOException exception;

    // Filled with the first value of each response header; set to null when a non-IO error occurs.
    private List<MRGSPair<String, String>> responseHeaders = new ArrayList<>();

    // Timeouts in milliseconds, 30000 for connecting and 35000 for reading, applied in
    // openConnection.
    private int timeoutConnection = 30000;
    private int timeoutSocket = 35000;

    // Multipart separator fixed for the client's lifetime from its creation time in milliseconds;
    // it appears in the Content-Type header and before every part.
    private final String boundary = "mrgsclient-" + System.currentTimeMillis();

    public MRGSRestClient(final String url)
    {
        this(url, null);
    }

    public MRGSRestClient(final String url, final SSLSocketFactory sslFactory)
    {
       this(url, sslFactory, null);
    }

    // A null sslFactory becomes an empty Optional, so openConnection keeps the platform default;
    // with a null hostProvider, IO failures are only recorded in the exception field.
    public MRGSRestClient(final String url, final SSLSocketFactory sslFactory, final HostProvider hostProvider)
    {
        this.url = url;
        this.sslFactory = Optional.ofNullable(sslFactory);
        this.hostProvider = hostProvider;
    }

    public String getResponse()
    {
        return response;
    }

    public String getErrorMessage()
    {
        return message;
    }

    public int getResponseCode()
    {
        return responseCode;
    }

    // True only when the stored exception is a SocketTimeoutException; false when no exception was
    // stored.
    public boolean isTimeout()
    {
        return exception instanceof SocketTimeoutException;
    }

    public IOException getException()
    {
        return exception;
    }

    // Params keep insertion order and duplicates; they become body bytes only for POST with FORM
    // or MULTIPART.
    public void AddParam(final String name, final String value)
    {
        params.add(new MRGSPair<>(name, value));
    }

    public void AddHeader(final String name, final String value)
    {
        headers.add(new MRGSPair<>(name, value));
    }

    public void AddFile(final String name, final String filePath)
    {
        files.add(new MRGSPair<>(name, filePath));
    }

    public void setConnectionTimeout(final int timeoutMillis)
    {
        timeoutConnection = timeoutMillis;
    }

    public void setSocketTimeout(final int timeoutMillis)
    {
        timeoutSocket = timeoutMillis;
    }

    public void setOutputStream(final OutputStream outputStream)
    {
        this.outputStream = Optional.of(outputStream);
    }

    // POST through this overload is always sent as multipart.
    public void Execute(final RequestMethod method) throws IOException
    {
        switch (method) {
            case GET:
                performGET(method);
                break;

            case POST:
                performPOST(method, POSTType.MULTIPART);
                break;

            case DELETE:
                performDELETE(method);
                break;
        }
    }

    public void Execute(final RequestMethod method, final POSTType postType) throws IOException
    {
        switch (method) {
            case GET:
                performGET(method);
                break;

            case POST:
                performPOST(method, postType);
                break;

            case DELETE:
                performDELETE(method);
                break;
        }
    }

    // GET and DELETE pass PLAIN. If params or files were added, the connection still gets a
    // text/plain Content-Type and an opened output stream, but no body bytes.
    private void performGET(final RequestMethod method) throws IOException
    {
        final HttpURLConnection connection = openConnection(new URL(url));
        connection.setRequestMethod(method.toString());
        performRequest(connection, POSTType.PLAIN);
    }

    private void performDELETE(final RequestMethod method) throws IOException
    {
        final HttpURLConnection connection = openConnection(new URL(url));
        connection.setRequestMethod(method.toString());
        performRequest(connection, POSTType.PLAIN);
    }

    private void performPOST(final RequestMethod method, final POSTType postType)
        throws UnsupportedEncodingException, MalformedURLException, IOException
    {
        final HttpURLConnection connection = openConnection(new URL(url));
        connection.setRequestMethod(method.toString());
        performRequest(connection, postType);
    }

    private void performRequest(final HttpURLConnection connection, final POSTType postType)
    {
        MRGSLog.vp("MRGSRestClient performRequest: " + connection.getURL());

        // addRequestProperty keeps repeated header names as separate values instead of replacing
        // them.
        for (final MRGSPair<String, String> h : headers)
            connection.addRequestProperty(h.first, h.second);

        InputStream instream = null;
        try
        {
            // Writing the body opens the connection; an IOException here skips all reading steps
            // and lands in the catch below.
            addBodyIfExists(connection, postType);

            responseCode = connection.getResponseCode();
            // getResponseCode returns -1 when the response is not valid HTTP; throwing here routes
            // that case through the same handling as network failures.
            if (responseCode == -1)
                throw new IOException("Could not retrieve response code from HttpUrlConnection."); //NON-NLS

            message = connection.getResponseMessage();

            // Only status 200 reads the body. For any other code instream stays null, so response
            // keeps its previous value, which is null on a fresh client.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                MRGSIntegrationCheck.getInstance().atLeastOneNetworkRequestCompleted();
                instream = connection.getInputStream();
            }

            if (instream != null) {
                if (outputStream.isPresent())
                    MRGSStreamUtils.copy(instream, outputStream.get());
                else
                    response = convertStreamToString(instream);
            }

            for (final Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() == null) continue; // skip response code line

                // Only the first value of a multi-valued header is kept.
                final MRGSPair<String, String> h = new MRGSPair<>(header.getKey(), header.getValue().get(0));
                responseHeaders.add(h);
            }
        }
        catch (final IOException e) {
            // Stored instead of thrown, so Execute returns normally; callers check getException or
            // isTimeout.
            exception = e;
            if (hostProvider != null) {
                hostProvider.onHandle(url, e);
            }
        }
        catch (final Throwable t) {
            // Any other failure is logged and clears response and responseHeaders, so no partial
            // result is reported.
            MRGSLog.error(t.getMessage(), t);
            response = null;
            responseHeaders = null;
        }
        finally
        {
            // Cleanup runs on every path; errors while closing are only logged and never replace
            // the request's outcome.
            try
            {
                if (instream != null)
                    instream.close();
                connection.disconnect();
            } catch (final Exception disconnectException) {
                MRGSLog.error(disconnectException.getMessage(), disconnectException);
            }
        }
    }

    private HttpURLConnection openConnection(final URL url) throws IOException
    {
        final HttpURLConnection connection = createConnection(url);
        connection.setConnectTimeout(timeoutConnection);
        connection.setReadTimeout(timeoutSocket);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // The SSL factory is applied only to https URLs; the protocol check also guards the cast
        // to HttpsURLConnection.
        if ("https".equals(url.getProtocol()) && sslFactory.isPresent()) { //NON-NLS
            ((HttpsURLConnection) connection).setSSLSocketFactory(sslFactory.get());
        }
        return connection;
    }

    private HttpURLConnection createConnection(final URL url) throws IOException
    {
        final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Copies the process-wide redirect setting onto this connection.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private String getBodyContentType(final POSTType postType)
    {
        if (postType == POSTType.MULTIPART) {
            // Example result: multipart/form-data; charset=utf-8;boundary=mrgsclient- followed by
            // the creation millis.
            return postType.toString() + ";boundary=" + boundary; //NON-NLS
        }
        return postType.toString();
    }

    private void addBodyIfExists(final HttpURLConnection connection, final POSTType postType) throws IOException
    {
        // With no params and no files, nothing is written and no Content-Type is added.
        if (params.size() <= 0 && files.size() <= 0) return;

        connection.setDoOutput(true);

        final String contentType = getBodyContentType(postType);
        connection.addRequestProperty(HEADER_CONTENT_TYPE, contentType);

        DataOutputStream data = null;
        try
        {
            // getOutputStream connects. PLAIN writes nothing, FORM writes only params (added files
            // are not sent), and MULTIPART writes params and then files.
            data = new DataOutputStream(connection.getOutputStream());
            switch (postType) {
                case FORM:
                    addFormBody(data);
                    break;
                case MULTIPART:
                    addMultipartBody(data);
                    break;
                case PLAIN:
                default:
                    break;
            }
        } catch (final IOException e) {
            // Logged and rethrown so performRequest records it as the request's exception.
            MRGSLog.error("Error adding POST body", e);
            throw e;
        } finally {
            // Flush and close always run when the stream was opened; a failure here is only
            // logged.
            if (data != null) {
                try {
                    data.flush();
                    data.close();
                } catch (final IOException x) {
                    MRGSLog.error(x);
                }
            }
        }
    }

    // Writes name=value pairs joined by & with no encoding step, so params (a,1) and (b,2) give
    // a=1&b=2. writeBytes emits only the low byte of each char.
    private void addFormBody(final DataOutputStream data) throws IOException
    {
        Iterator<MRGSPair<String, String>> iterator = params.iterator();
        if (!iterator.hasNext()) return;

        MRGSPair<String, String> value = iterator.next();
        data.writeBytes(value.first);
        data.writeBytes("=");
        data.writeBytes(value.second);

        while (iterator.hasNext()) {
            value = iterator.next();
            data.writeBytes("&");
            data.writeBytes(value.first);
            data.writeBytes("=");
            data.writeBytes(value.second);
        }
    }

    // Order is text parts, then files, then the closing delimiter: two hyphens, the boundary, two
    // hyphens and CRLF.
    private void addMultipartBody(final DataOutputStream data) throws IOException
    {
        writeMultipartText(data);
        writeMultipartFiles(data);
        data.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
    }

    // Each part is the delimiter line, a Content-Disposition line, a blank line, then the value
    // plus CRLF; the value is UTF-8 encoded while the header lines go through writeBytes.
    private void writeMultipartText(final DataOutputStream data) throws IOException
    {
        for (final MRGSPair<String, String> param : params) {
            data.writeBytes(twoHyphens + boundary + lineEnd);
            data.writeBytes("Content-Disposition: form-data; name=\"" + param.first + "\"" + lineEnd); //NON-NLS
            data.writeBytes(lineEnd);
            data.write((param.second + lineEnd).getBytes("UTF-8")); //NON-NLS
        }
    }

    private void writeMultipartFiles(final DataOutputStream data) throws IOException
    {
        // The part's filename is only the last path segment from File.getName, sent with a generic
        // octet-stream type.
        for (final MRGSPair<String, String> file : files) {
            final String key = file.first;
            final File new_file = new File(file.second);

            // A missing file throws here, after earlier parts were written. addBodyIfExists logs
            // and rethrows it.
            final BufferedInputStream in = new BufferedInputStream(new FileInputStream(new_file));
            try {
                data.writeBytes(twoHyphens + boundary + lineEnd);
                data.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + new_file.getName() + "\"" + lineEnd); //NON-NLS
                data.writeBytes("Content-Type: application/octet-stream" + lineEnd);
                data.writeBytes(lineEnd);

                MRGSStreamUtils.copy(in, data);

                // The CRLF after the file bytes ends the part before the next delimiter.
                data.writeBytes(lineEnd);
            } finally {
                in.close();
            }
        }
    }

    // readLine drops line breaks, so lines are joined with nothing between them and the result is
    // trimmed: lines a and b become ab. The reader uses the platform default charset.
    private static String convertStreamToString(final InputStream in) throws IOException
    {
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        final StringBuilder sb = new StringBuilder();

        String line;
        try
        {
            while ((line = reader.readLine()) != null)
                sb.append(line);
        }
        catch (final java.io.IOException e)
        {
            // Logged and rethrown; the finally block still closes the stream.
            Log.e("MRGService", e.getMessage(), e);
            throw e;
        }
        finally {
            try {
                in.close();
            } catch (final IOException e) {
                Log.e("MRGService", e.getMessage(), e);
            }
        }
        return sb.toString().trim();
    }
}
