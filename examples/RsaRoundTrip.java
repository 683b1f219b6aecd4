import com.zenvatra.rsakeys.RsaKeyCipher;

/**
 * Encrypts the text given on the command line with RsaKeyCipher, decrypts it back and prints what
 * comes back. Run it where the key pair was made, with that folder on the classpath.
 */
public class RsaRoundTrip {
	public static void main(String[] args) throws Exception {
		final RsaKeyCipher cipher = new RsaKeyCipher();
		final byte[] encrypted = cipher.encrypt(args[0].getBytes("UTF-8"));
		System.out.println(new String(cipher.decrypt(encrypted), "UTF-8"));
	}
}
