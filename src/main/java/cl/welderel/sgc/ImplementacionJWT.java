/*
 * Wires one ValidarTokenJWT and one GenerarTokenJWT from a public and private RSA key pair. Two
 * constructors read Base64 key text from the blob container "rsakeys", naming each blob by
 * appending a dot and the AMBIENTE environment variable. The third constructor takes key bytes
 * directly and decodes Base64 only when the flag asks. After decoding, the public key must be
 * X.509 and the private key PKCS#8.
 */
package cl.welderel.sgc;

import cl.welderel.sgc.blobstorage.BlobStorage;

/**
 *  Clase ImplementacionJWT
 *   <p>
 * 	Utiliza BlobStorage para obtener la llaves y con esta poder tener un constructor de ValidarTokenJWT y GeneraJWT 
 *  </p> 
 */
public class ImplementacionJWT 
{
	private final String AMBIENTE = "AMBIENTE";
	private final String CONTAINER = "rsakeys";
	private final String PUBLIC_KEY = "Public.key";
	private final String DOT = ".";
	private final String PRIVATE_KEY = "Private.key";
	private final KeyFileJWT fileJWT;
	private byte[] keyBytes = null;
	private final ValidarTokenJWT  jwt;
	private final GenerarTokenJWT gen_jwt;
	
	public ImplementacionJWT() 
	{
		// If AMBIENTE is unset, concatenation yields names ending in ".null". With "dev" the blobs
		// are Public.key.dev and Private.key.dev.
		String ambiente = System.getenv(AMBIENTE);
		String public_key = PUBLIC_KEY+DOT+ambiente;
		String private_key = PRIVATE_KEY+DOT+ambiente;
		final BlobStorage bs = new BlobStorage();
		fileJWT = new KeyFileJWT();
		// keyBytes is reused: it first holds the public key and is then overwritten with the
		// private key bytes.
		keyBytes = fileJWT.parseBytesBase64(bs.readBlobStorageFile(CONTAINER, public_key));
		jwt = new ValidarTokenJWT(keyBytes);
		keyBytes =  fileJWT.parseBytesBase64(bs.readBlobStorageFile(CONTAINER, private_key));
		gen_jwt = new GenerarTokenJWT(keyBytes);
	}	
	
	public ImplementacionJWT(String publicKeyFile, String privateKeyFile) 
	{
		String ambiente = System.getenv(AMBIENTE);
		String public_key = publicKeyFile+DOT+ambiente;
		String private_key =privateKeyFile+DOT+ambiente;
		final BlobStorage bs = new BlobStorage();
		fileJWT = new KeyFileJWT();
		keyBytes = fileJWT.parseBytesBase64(bs.readBlobStorageFile(CONTAINER, public_key));
		jwt = new ValidarTokenJWT(keyBytes);
		keyBytes =  fileJWT.parseBytesBase64(bs.readBlobStorageFile(CONTAINER, private_key));
		gen_jwt = new GenerarTokenJWT(keyBytes);
	}
	public ImplementacionJWT(byte[] publicKeyBytes, byte[] privateKeyBytes,boolean base64) 
	{
		fileJWT = new KeyFileJWT();
		if(base64)
		{
			keyBytes =  fileJWT.parseBytesBase64(publicKeyBytes);
			jwt = new ValidarTokenJWT(keyBytes); 
			keyBytes =  fileJWT.parseBytesBase64(privateKeyBytes);		
			gen_jwt = new GenerarTokenJWT(keyBytes);
		}
		else 
		{
			// Without the flag, the arrays must already be raw DER key bytes.
			jwt = new ValidarTokenJWT(publicKeyBytes);
			gen_jwt = new GenerarTokenJWT(privateKeyBytes);	
		}
	}
	public ValidarTokenJWT getJwt()
	{
		return jwt;
	}
	public GenerarTokenJWT getGeneraJWT()
	{
		return gen_jwt;
	}
	

}
