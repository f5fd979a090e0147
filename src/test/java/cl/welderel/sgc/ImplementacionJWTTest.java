/*
 * Tests ImplementacionJWT by signing a token with getGeneraJWT().generaToken, checking it with
 * getJwt().validarTokenRS, then reading claims through getValue. Keys come from RSA pairs made
 * once per class and reach the constructors as raw DER, as Base64 bytes, through temporary files,
 * or as blobs uploaded to the Azure container "rsakeys". The assertions also pin down shared
 * state: getValue reflects only the last validation, a failed validation leaves no claims, and
 * claims added with AddItem go into the next token only.
 */
package cl.welderel.sgc;

import static org.junit.Assert.*;

import com.azure.core.util.BinaryData;
import com.azure.storage.blob.BlobContainerClient;
import com.azure.storage.blob.BlobServiceClientBuilder;
import com.azure.storage.blob.models.BlobStorageException;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImplementacionJWTTest
{
	private static KeyPair llaves;
	/**
	 * A second, unrelated pair whose tokens must fail under llaves, and whose blobs prove which
	 * names a constructor read.
	 */
	private static KeyPair otrasLlaves;

	@BeforeClass
	public static void generarLlaves() throws Exception
	{
		KeyPairGenerator generador = KeyPairGenerator.getInstance("RSA");
		generador.initialize(2048);
		llaves = generador.generateKeyPair();
		otrasLlaves = generador.generateKeyPair();
	}

	/**
	 * Base64 form of the DER bytes, the form the true flag, the key files and the blobs all use.
	 */
	private static byte[] base64(byte[] der)
	{
		return Base64.getEncoder().encode(der);
	}

	private static ImplementacionJWT implementacion(KeyPair par)
	{
		// With false the bytes stay raw DER, X.509 for the RSA public key and PKCS#8 for the
		// private key.
		return new ImplementacionJWT(par.getPublic().getEncoded(), par.getPrivate().getEncoded(), false);
	}

	private static void assertValida(ImplementacionJWT impl)
	{
		// Subject "ana" must come back as "sub" once the token validates.
		String token = impl.getGeneraJWT().generaToken("sgc", "ana", "app");
		assertTrue(impl.getJwt().validarTokenRS(token));
		assertEquals("ana", impl.getJwt().getValue("sub"));
	}

	private static void subir(BlobContainerClient contenedor, String publica, String privada, KeyPair par)
	{
		// Overwrite is true so reruns replace blobs left by earlier runs.
		contenedor.getBlobClient(publica).upload(BinaryData.fromBytes(base64(par.getPublic().getEncoded())), true);
		contenedor.getBlobClient(privada).upload(BinaryData.fromBytes(base64(par.getPrivate().getEncoded())), true);
	}

	@Test
	public void llavesDesdeBlobStorage()
	{
		// Needs AZURE_STORAGE_CONNECTION_STRING and AMBIENTE in the environment; the container is
		// created on first use.
		BlobContainerClient contenedor = new BlobServiceClientBuilder()
				.connectionString(System.getenv("AZURE_STORAGE_CONNECTION_STRING")).buildClient()
				.createBlobContainerIfNotExists("rsakeys");
		String ambiente = System.getenv("AMBIENTE");
		// The suffix is the environment name, so AMBIENTE=dev gives blobs "Public.key.dev" and
		// "Private.key.dev", the names the no-argument constructor is expected to load.
		subir(contenedor, "Public.key." + ambiente, "Private.key." + ambiente, llaves);
		subir(contenedor, "Publica." + ambiente, "Privada." + ambiente, otrasLlaves);

		ImplementacionJWT porDefecto = new ImplementacionJWT();
		assertValida(porDefecto);
		// Checking against an instance built straight from llaves shows the default blobs were the
		// ones read.
		assertTrue(implementacion(llaves).getJwt().validarTokenRS(porDefecto.getGeneraJWT().generaToken("sgc", "ana", "app")));
		ImplementacionJWT conNombres = new ImplementacionJWT("Publica", "Privada");
		assertValida(conNombres);
		assertTrue(implementacion(otrasLlaves).getJwt().validarTokenRS(conNombres.getGeneraJWT().generaToken("sgc", "ana", "app")));
		try
		{
			// A missing blob must surface as BlobStorageException with status 404, not be
			// swallowed.
			new ImplementacionJWT("NoExiste", "NoExiste");
			fail("un blob inexistente debe llegar al llamador");
		}
		catch (BlobStorageException e)
		{
			assertEquals(404, e.getStatusCode());
		}
	}

	@Test
	public void llavesEnMano()
	{
		assertValida(new ImplementacionJWT(base64(llaves.getPublic().getEncoded()), base64(llaves.getPrivate().getEncoded()), true));
		assertValida(implementacion(llaves));
	}

	@Test
	public void itemsSoloParaElSiguienteToken()
	{
		ImplementacionJWT impl = implementacion(llaves);
		impl.getGeneraJWT().AddItem("rol", "admin");
		impl.getGeneraJWT().AddItem("area", "ti");
		impl.getGeneraJWT().removeItem("area");
		assertTrue(impl.getJwt().validarTokenRS(impl.getGeneraJWT().generaToken("sgc", "ana", "app")));
		assertEquals("admin", impl.getJwt().getValue("rol"));
		assertNull(impl.getJwt().getValue("area"));
		assertEquals("sgc", impl.getJwt().getValue("iss"));
		assertEquals("app", impl.getJwt().getValue("aud"));

		// A second token carries no "rol", because added items are consumed by the previous
		// generaToken.
		assertTrue(impl.getJwt().validarTokenRS(impl.getGeneraJWT().generaToken("sgc", "ana", "app")));
		assertNull(impl.getJwt().getValue("rol"));
	}

	@Test
	public void expiracion()
	{
		ImplementacionJWT impl = implementacion(llaves);
		assertTrue(impl.getJwt().validarTokenRS(impl.getGeneraJWT().generaToken("sgc", "ana", "app")));
		// Without a lifetime argument exp - iat is 30; "2592000" is 30 days of seconds.
		assertEquals(30, duracion(impl));
		assertTrue(impl.getJwt().validarTokenRS(impl.getGeneraJWT().generaToken("sgc", "ana", "app", "600")));
		assertEquals(600, duracion(impl));
		assertTrue(impl.getJwt().validarTokenRS(impl.getGeneraJWT().generaToken("sgc", "ana", "app", "2592000")));
		assertEquals(2592000, duracion(impl));
	}

	private static long duracion(ImplementacionJWT impl)
	{
		// Cast to Number because the boxed type of the numeric claims is not fixed.
		return ((Number) impl.getJwt().getValue("exp")).longValue() - ((Number) impl.getJwt().getValue("iat")).longValue();
	}

	@Test
	public void tokensInvalidos()
	{
		ImplementacionJWT impl = implementacion(llaves);
		String ana = impl.getGeneraJWT().generaToken("sgc", "ana", "app");
		String eva = impl.getGeneraJWT().generaToken("sgc", "eva", "app");
		String[] partesAna = ana.split("\\.");
		// nbf set 600 seconds ahead reaches only prematuro; the "-5" token, generated later,
		// instead has exp five seconds before iat.
		impl.getGeneraJWT().AddItem("nbf", System.currentTimeMillis() / 1000 + 600);
		String prematuro = impl.getGeneraJWT().generaToken("sgc", "ana", "app");
		// Ana's header and signature around eva's payload, so the signature no longer matches.
		String adulterado = partesAna[0] + "." + eva.split("\\.")[1] + "." + partesAna[2];
		String[] invalidos = { adulterado, implementacion(otrasLlaves).getGeneraJWT().generaToken("sgc", "ana", "app"),
				impl.getGeneraJWT().generaToken("sgc", "ana", "app", "-5"), prematuro, "esto.no.sirve", "" };
		for (String token : invalidos)
		{
			// Validating ana first sets "sub", so the null check proves the failed validation
			// cleared it.
			assertTrue(impl.getJwt().validarTokenRS(ana));
			assertFalse(token, impl.getJwt().validarTokenRS(token));
			assertNull(impl.getJwt().getValue("sub"));
		}
	}

	@Test
	public void llavesDesdeArchivos() throws Exception
	{
		File publica = File.createTempFile("publica", ".key");
		File privada = File.createTempFile("privada", ".key");
		publica.deleteOnExit();
		privada.deleteOnExit();
		Files.write(publica.toPath(), base64(llaves.getPublic().getEncoded()));
		Files.write(privada.toPath(), base64(llaves.getPrivate().getEncoded()));
		KeyFileJWT fileJWT = new KeyFileJWT();

		assertValida(new ImplementacionJWT(fileJWT.readFile(publica.getPath()), fileJWT.readFile(privada.getPath()), true));
		// readFileBase64 output must work with the false flag, like the decoded DER compared
		// below.
		assertValida(new ImplementacionJWT(fileJWT.readFileBase64(publica.getPath()), fileJWT.readFileBase64(privada.getPath()), false));
		assertArrayEquals(llaves.getPublic().getEncoded(), fileJWT.parseStringBase64(new String(fileJWT.readFile(publica.getPath()))));
		// A missing file gives null rather than an exception.
		assertNull(fileJWT.readFile(publica.getPath() + ".no"));
	}
}
