package cl.welderel.sgc.blobstorage;

import com.azure.storage.blob.BlobServiceClient;
import com.azure.storage.blob.BlobServiceClientBuilder;

/**
 *  Clase BlobStorage:
 *  <p>
 * 	Lee archivos de Azure Blob Storage usando la cadena de conexión de AZURE_STORAGE_CONNECTION_STRING
 *  </p>
 */
public class BlobStorage
{
	private final String CONNECTION_STRING = "AZURE_STORAGE_CONNECTION_STRING";
	private final BlobServiceClient client;

	public BlobStorage()
	{
		client = new BlobServiceClientBuilder().connectionString(System.getenv(CONNECTION_STRING)).buildClient();
	}

	/**
	 * Downloads the whole blob into memory; a missing blob propagates as BlobStorageException,
	 * with status 404 per the tests.
	 */
	public byte[] readBlobStorageFile(String container, String file)
	{
		return client.getBlobContainerClient(container).getBlobClient(file).downloadContent().toBytes();
	}
}
