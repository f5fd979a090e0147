/*
 * Reads a Base64 key pair from the two files named first, signs a token for the subject argument
 * plus any clave=valor claims, then prints the token, its validation result and each claim read
 * back.
 */
package cl.welderel.sgc;

/**
 *  Clase Ejemplo:
 *  <p>
 * 	Uso: Ejemplo llave_publica_base64 llave_privada_base64 asunto [clave=valor ...]
 *  </p>
 */
public class Ejemplo
{
	public static void main(String[] args)
	{
		KeyFileJWT fileJWT = new KeyFileJWT();
		ImplementacionJWT implementacion = new ImplementacionJWT(fileJWT.readFile(args[0]), fileJWT.readFile(args[1]), true);
		for (int i = 3; i < args.length; i++)
		{
			// The limit of 2 keeps any later '=' inside the value, so a=b=c stores "b=c"; an
			// argument without '=' has no par[1] and throws.
			String[] par = args[i].split("=", 2);
			implementacion.getGeneraJWT().AddItem(par[0], par[1]);
		}
		String token = implementacion.getGeneraJWT().generaToken("Ejemplo", args[2], "Ejemplo");
		System.out.println(token);
		System.out.println(implementacion.getJwt().validarTokenRS(token));
		System.out.println("sub=" + implementacion.getJwt().getValue("sub"));
		for (int i = 3; i < args.length; i++)
		{
			String clave = args[i].split("=", 2)[0];
			System.out.println(clave + "=" + implementacion.getJwt().getValue(clave));
		}
	}
}
