/*
 * Checks RS256 JWTs against an X.509 RSA public key parsed once in the constructor, and keeps the
 * claims of the last validated token. validarTokenRS must be called before getValue. Both share
 * the map and the valido flag, so each validarTokenRS call replaces what getValue can see.
 */
package cl.welderel.sgc;

import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.PrematureJwtException;
import io.jsonwebtoken.SignatureException;
import io.jsonwebtoken.UnsupportedJwtException;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  Clase ValidarTokenJWT:
 *  <p>
 * 	Valida tokens firmados con RSA 256 usando la llave pública, durante el periodo de validez del token.
 * 	</p>
 *  
 */
public class ValidarTokenJWT
{
	private final String RSA = "RSA";
	private Map<String, Object> map=new HashMap<String, Object>();
	private boolean valido = false;
	/**
	 * If parsing fails, the error is only logged and this field stays null.
	 */
	private  RSAPublicKey  publicKey=null;
	private static final Logger log = LoggerFactory.getLogger(ValidarTokenJWT.class);
	
	public ValidarTokenJWT(byte[] publicKeyBytes)
	{
		parseKeyBytes(publicKeyBytes);
	}	
	
	private void parseKeyBytes (byte[] publicKeyBytes) 
	{
		KeyFactory keyFactory;
		try {
			keyFactory = KeyFactory.getInstance(RSA);
			X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(publicKeyBytes);
			publicKey = (RSAPublicKey) keyFactory.generatePublic(pubSpec);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {			
			log.error(e.toString());
			
		}
		
	}
	public boolean validarTokenRS(String token) 
	{
		try
		{			
			// Parsing checks the signature and the exp and nbf times. On success, the body
			// replaces the stored claims.
			map = Jwts.parser().setSigningKey(publicKey).parseClaimsJws(token).getBody();
			valido=true;
			
		}
		catch(ExpiredJwtException|PrematureJwtException|MalformedJwtException|SignatureException|UnsupportedJwtException|IllegalArgumentException e)
		{
			log.error(e.getMessage());
			// The earlier claims stay in map but are hidden, because getValue checks this flag.
			valido=false;
		}
				
		return valido;
	}	
	public Object getValue(String key)
	{
		// Returns null both for a missing key and when the last validation failed.
		if(valido)
			return map.get(key);
		else
			return null;
	}
}
