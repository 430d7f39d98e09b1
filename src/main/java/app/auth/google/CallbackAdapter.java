package app.auth.google;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.cydavan.modules.purchase.google.GooglePurchaseServiceV3;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import cct.CctBackend;
import cctmodel.ServerResponse;
import encoders.EncoderException;
import jsonencoder.JsonEncoder;
import jsonencoder.JsonEncoderConfig;
import jsonencoder.JsonEncoderContext;
import media.ListenerCollection;
import playback.PlaybackListener;
import transportlog.TransportLog;

/**
 * One adapter serves several listener interfaces. Each callback casts target to the type its own
 * caller passed, so an adapter must only be registered where that cast holds.
 */
public final class CallbackAdapter implements OnCompleteListener, PurchasesResponseListener, ListenerCollection.Event {

	public final Object target;

	public CallbackAdapter(Object target) {
		this.target = target;
	}

	/**
	 * Posts the request body as gzip-compressed JSON. Returns the status, a redirect URL for
	 * 301/302/307, and the server's next-request wait.
	 */
	public CctBackend.Response send(CctBackend.Request request) throws IOException {
		CctBackend backend = (CctBackend) target;
		URL url = request.url;
		if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
			String.format("Making request to: %s", url);
		}
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(backend.readTimeout);
		connection.setDoOutput(true);
		// Redirects are not followed here. They are returned with their Location so the caller
		// decides whether to retry.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("User-Agent", "datatransport/3.3.0 android/");
		connection.setRequestProperty("Content-Encoding", "gzip");
		connection.setRequestProperty("Content-Type", "application/json");
		connection.setRequestProperty("Accept-Encoding", "gzip");
		String apiKey = request.apiKey;
		if (apiKey != null) {
			connection.setRequestProperty("X-Goog-Api-Key", apiKey);
		}

		// an unreachable host answers 500, a request that cannot be written answers 400
		try (OutputStream outputStream = connection.getOutputStream();
				OutputStream stream = new GZIPOutputStream(outputStream)) {
			JsonEncoder encoder = backend.encoder;
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
			JsonEncoderConfig config = encoder.config;
			JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
			context.encode(request.body);
			// The buffered writer must be flushed before try-with-resources closes the gzip
			// stream. Otherwise buffered JSON never reaches it.
			context.close();
			context.writer.flush();
		} catch (ConnectException | UnknownHostException e) {
			Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 6);
			return new CctBackend.Response(500, null, 0L);
		} catch (EncoderException | IOException e) {
			Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 6);
			return new CctBackend.Response(400, null, 0L);
		}

		int responseCode = connection.getResponseCode();
		if (Log.isLoggable("TRuntime.".concat("CctTransportBackend"), 4)) {
			String.format("Status Code: %d", responseCode);
		}
		TransportLog.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
		TransportLog.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
		// Any status other than 200 or a redirect returns at once with no body read and a wait of
		// 0.
		if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
			if (responseCode != 200) {
				return new CctBackend.Response(responseCode, null, 0L);
			}
			try (InputStream inputStream = connection.getInputStream();
					InputStream stream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
							? new GZIPInputStream(inputStream) : inputStream) {
				// Only nextRequestWaitMillis is kept from the response body.
				long waitMillis = ServerResponse.parse(new BufferedReader(new InputStreamReader(stream))).nextRequestWaitMillis;
				return new CctBackend.Response(responseCode, null, waitMillis);
			}
		}
		String location = connection.getHeaderField("Location");
		// A redirect without a Location header makes new URL throw, and that leaves this method as
		// an IOException.
		return new CctBackend.Response(responseCode, new URL(location), 0L);
	}

	@Override
	public void invoke(Object o) {
		// target must be the data given to the two-argument constructor.
		androidx.media3.common.m_2 data = (androidx.media3.common.m_2) target;
		((PlaybackListener) o).onEvent(data);
	}

	@Override
	public void onComplete(Task task) {
		// target is the provider that registered this adapter in login.
		GoogleLoginProvider provider = (GoogleLoginProvider) target;
		provider.handleSignInResult(task);
	}

	@Override
	public void onQueryPurchasesResponse(BillingResult result, List list) {
		GooglePurchaseServiceV3.PurchasesQuery target = (GooglePurchaseServiceV3.PurchasesQuery) this.target;
		target.service.onPurchasesUpdated(result,list);
	}

	/**
	 * eventInfo is not kept; only data is stored.
	 */
	public CallbackAdapter(PlaybackListener.EventInfo eventInfo, androidx.media3.common.m_2 data) {
		this.target = data;
	}
}
