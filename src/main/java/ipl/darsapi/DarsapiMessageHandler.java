package ipl.darsapi;

/**
 * Callbacks for received commands and files, file-transfer completion or error by transfer id, and
 * changes in connection and reliable-link status.
 */
public interface DarsapiMessageHandler {
	public void OnCommandReceived(String cmd);
	public void OnFileReceived(String file);
	public void OnFileTransfered(int tranId);
	public void OnFileTransError(int tranId, int errorCode);
	public void OnConnectionStatus(int status, int reason);
	public void OnReliableLinkRefreshed(int status);
}
