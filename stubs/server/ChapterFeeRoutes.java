// The chapter fee preview the fee dispatcher asks before a serialized chapter downloads (URL_CHAP_FEE_PREVIEW):
// free chapters (store-fees.tsv) come as a free download order; a priced one needs the order page (no balance
// here pays it, whatever save_assets asks).
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

import com.torbedor.iReader.app.URL;

import okhttp3.mockwebserver.MockResponse;

final class ChapterFeeRoutes {
	private ChapterFeeRoutes() {
	}

	static void register() {
		LocalServer.route("/store/chapter/fee", (req, p) -> {
			String cp = String.valueOf(p.get("cp"));
			for (String line : Files.readAllLines(Paths.get("stubs/server/store-fees.tsv"), StandardCharsets.UTF_8)) {
				String[] fee = line.split("\t");
				if (line.startsWith("#") || !fee[0].equals(p.get("bid")) || !cp.matches("\\d+")) {
					continue;
				}
				int price = Integer.parseInt(cp) <= Integer.parseInt(fee[1]) ? 0 : Integer.parseInt(fee[2]);
				String q = "bid=" + fee[0] + "&cp=" + cp;
				JSONObject order = new JSONObject()
						.put("downloadInfo", new JSONObject().put("bookId", Integer.parseInt(fee[0])).put("chapterId", Integer.parseInt(cp))
								.put("bookName", name(fee[0])).put("downloadUrl", URL.URL_BASE_PHP + "/store/chapter/file?bid=" + fee[0] + "&cid=" + cp))
						.put("chargingInfo", new JSONObject().put("feeType", price == 0 ? -1 : 1).put("price", price)
								.put("orderUrl", URL.URL_BASE_PHP + "/zybook/u/p/order.php?" + q))
						.put("bookCatalog", new JSONObject().put("bookId", Integer.parseInt(fee[0])));
				return new MockResponse().setBody(new JSONObject().put("Result", "onlineReader").put("Data", order.toString()).toString());
			}
			return new MockResponse().setResponseCode(404);
		});
	}

	private static String name(String bid) throws IOException {
		for (String[] b : OnlineStoreRoutes.catalogue()) {
			if (b[0].equals(bid)) {
				return b[1];
			}
		}
		return bid;
	}
}
