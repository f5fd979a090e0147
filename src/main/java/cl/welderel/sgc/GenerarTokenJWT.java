/*
 * Builds RS256-signed JWTs from a PKCS#8 RSA private key that the constructor decodes once.
 * Callers stage extra claims with AddItem and removeItem, then call a generaToken overload. That
 * call copies the staged claims into the token and empties the map, so staged items apply only to
 * the next token. The three-argument overload expires tokens 30 seconds after issue. The other
 * overload takes the lifetime as a numeric string.
 */
package cl.welderel.sgc;

import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Clase GenerarTokenJWT:
 *  <p>
 * 	Determina por defecto la generación del token en expiración en 30 segundos 
 *  </p>
 *  
 */
public class GenerarTokenJWT
{
	private final String RSA = "RSA";
	/**
	 * If the key bytes cannot be parsed, the failure is only logged and this field stays null.
	 */
	private RSAPrivateKey privateKey=null;
	private final Map<String, Object> map = new HashMap<String, Object>();
	private static final Logger log = LoggerFactory.getLogger(GenerarTokenJWT.class);
	/**
	 * Default lifetime for the three-argument generaToken. For example, a token issued at
	 * 1,000,000 ms expires at 1,030,000 ms.
	 */
	private final long segundos = 30;
	
	public GenerarTokenJWT (byte[] privateKeyBytes) 
	{
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance(RSA);
			PKCS8EncodedKeySpec privSpec = new PKCS8EncodedKeySpec(privateKeyBytes);
			privateKey = (RSAPrivateKey) keyFactory.generatePrivate(privSpec);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
			log.error(e.toString());
		}
	}
	
	private void removeAllItems()
	{
		map.clear();
	}
	public void  AddItem(String key, Object value)
	{
		map.put(key, value);
	}
	public void  removeItem(String key)
	{
		if(map.containsKey(key))
			map.remove(key);		
	}
	public String generaToken(String generador, String asunto,String audience)
	{		
		long nowMillis = System.currentTimeMillis();
		long millsExp = nowMillis+ (segundos*1000);
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.RS256;
		// Staged entries are added after id, issued-at, issuer, subject and not-before, and before
		// audience and expiration. An item keyed like one of the later claims is therefore
		// replaced by the explicit value. Not-before reads the clock again, so it can be a
		// millisecond after issued-at.
		JwtBuilder builder = Jwts.builder().setId(UUID.randomUUID().toString()).setIssuedAt(new Date(nowMillis))
				.setIssuer(generador).setSubject(asunto).setNotBefore(new Date()).addClaims(map).setAudience(audience)
				.setExpiration(new Date(millsExp)).signWith(signatureAlgorithm, privateKey);
		// Clearing here is possible because addClaims has already copied the entries into the
		// builder.
		removeAllItems();
		return builder.compact();	
	}
	
	public String generaToken(String generador, String asunto,String audience, String duracion_segundos)
	{		
		long nowMillis = System.currentTimeMillis();
		// Integer.parseInt throws NumberFormatException for a non-numeric string, and "45" adds
		// 45,000 ms. The 1000L keeps the multiplication in long arithmetic.
		long millsExp = nowMillis+ (1000L * Integer.parseInt(duracion_segundos));
		SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.RS256;
		JwtBuilder builder = Jwts.builder().setId(UUID.randomUUID().toString()).setIssuedAt(new Date(nowMillis))
				.setIssuer(generador).setSubject(asunto).setNotBefore(new Date()).addClaims(map).setAudience(audience)
				.setExpiration(new Date(millsExp)).signWith(signatureAlgorithm, privateKey);
		removeAllItems();
		return builder.compact();	
	}

}
