/*
 * Integer result codes for file transfers: cancel and fail codes near zero, send failures from
 * -1001, and receive failures from -1101.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

public interface FileError {
	int	RESULT_CANCELED = 0;
	int	RESULT_FAIL = -2;
	int	RESULT_CANCELED_BY_TIMEOVER = -3;
	int	RESULT_CANCELED_BY_NETWORK = 2;

	int	RESULT_SENDFAIL_OPENFILE = -1001;
	int	RESULT_SENDFAIL_NOSPACE = -1002;
	int	RESULT_SENDFAIL_BADSTATE = -1003;
	
	int	RESULT_RECVFAIL_OPENFILE = -1101;
	int	RESULT_RECVFAIL_NOSPACE = -1102;
	int	RESULT_RECVFAIL_BADSTATE = -1103;
}
