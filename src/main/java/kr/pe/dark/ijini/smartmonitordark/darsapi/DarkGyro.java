/*
 * Integrates three-axis angular rates, converted from radians to degrees, into accumulated angles
 * in degrees per axis. Each SetRawValue call feeds Calibrate until a batch of steady samples sets
 * a per-axis bias and dead-band. After that it subtracts the bias, drops rates inside the
 * dead-band and adds rate times elapsed seconds. GetValue returns the live array, which later
 * calls keep changing; ResetValue zeroes it, and Set_bCalibrated(false) restarts calibration.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import android.util.Log;

public class DarkGyro {
	private static final float	RAD2DEG = 180.f / (float)Math.PI;

	boolean	m_bCalibrated;
	float[]	m_initV = new float[3];
	float[]	m_d = new float[3];
	float[]	m_curV = new float[3];
	
	float[]	m_preV = new float[3];
	float[]	m_totalD = new float[3];
	float[]	m_totalV = new float[3];		
	int		m_iCount = 0;
	
	long	m_lLast;
	
	public DarkGyro()
	{
		for(int i = 0; i < 3; i++)
		{
			m_initV[i] = 0.f;
			m_d[i] = 0.f;
			m_curV[i] = 0.f;
			m_preV[i] = 0.f;
			m_totalD[i] = 0.f;
			m_totalV[i] = 0.f;
		}
		m_lLast = System.currentTimeMillis();
	}
	
	public void		SetRawValue(float[] in)
	{
		long lCur = System.currentTimeMillis();
		
		float x = in[0] * RAD2DEG;
		float y = in[1] * RAD2DEG;
		float z = in[2] * RAD2DEG;
		if(m_bCalibrated == false)
		{
			Calibrate(x, y, z);
			return;
		}

		float[] v = new float[3];
		v[0] = x - m_initV[0];
		v[1] = y - m_initV[1];
		v[2] = z - m_initV[2];
		for(int i = 0; i < 3; i++)
		{
			// Rates inside the dead-band set by calibration are treated as noise and not
			// integrated.
			if(Math.abs(v[i]) > m_d[i])
			{
				// Rate times elapsed seconds: 30 deg/s over 50 ms adds 1.5 degrees, and the checks
				// below fold the angle back inside plus or minus 360.
				m_curV[i] += (v[i] * (lCur - m_lLast)) / 1000.f;
				if(m_curV[i] >= 360.f)
					m_curV[i] -= 360.f;
				if(m_curV[i] <= -360.f)
					m_curV[i] += 360.f;
			}
		}
		
		m_lLast = lCur;
	}
	
	public float[]	GetValue()
	{
		return m_curV;
	}
	
	private void	Calibrate(float x, float y, float z)
	{
		if(m_iCount == 0)
		{
			m_preV[0] = x;
			m_preV[1] = y;
			m_preV[2] = z;
		}
		m_totalV[0] += x;
		m_totalV[1] += y;
		m_totalV[2] += z;
				
		m_totalD[0] += Math.abs((x - m_preV[0]));
		m_totalD[1] += Math.abs((y - m_preV[1]));
		m_totalD[2] += Math.abs((z - m_preV[2]));

		m_preV[0] = x;
		m_preV[1] = y;
		m_preV[2] = z;
		m_iCount++;
		
		// Decides once 101 samples are in: it averages the sums and accepts only if each axis
		// changed by at most 2 between samples on average and the axes differ by at most 5.
		if(m_iCount > 100)
		{
			for(int i = 0; i < 3; i++)
				m_totalV[i] /= m_iCount;
			for(int i = 0; i < 3; i++)
				m_totalD[i] /= m_iCount;
			if(!(Math.abs(m_totalD[0] - m_totalD[1]) > 5.f) 
					&& !(Math.abs(m_totalD[1] - m_totalD[2]) > 5.f) 
					&& !(Math.abs(m_totalD[0] - m_totalD[2]) > 5.f)
					&& !(m_totalD[0] > 2.f) && !(m_totalD[1] > 2.f) && !(m_totalD[2] > 2.f))
			{
				for(int i = 0; i < 3; i++)
				{
					m_initV[i] = m_totalV[i];
					// Dead-band is five times the average jitter, so an average of 0.3 gives 1.5
					// deg/s.
					m_d[i] = 5.f * m_totalD[i];
					m_curV[i] = 0.f;
					// Cleared so a later recalibration collects afresh.
					m_totalV[i] = 0.f;
					m_totalD[i] = 0.f;
				}
				m_iCount = 0;
				Log.d("DARK GYRO", "Gyro calibrated, " + String.format("XI:%f, YI:%f, ZI:%f, XD:%f, YD:%f, ZD:%f", m_initV[0], m_initV[1], m_initV[2], m_d[0], m_d[1], m_d[2]));
				m_bCalibrated = true;
				// Restarts the clock so the first integration step does not include the
				// calibration time.
				m_lLast = System.currentTimeMillis();
			}
			else
			{
				Log.e("DARK GYRO", "Gyro calibration failed, x:" + m_totalD[0] + ", y:" + m_totalD[1] + ", z:" + m_totalD[2]);
				for(int i = 0; i < 3; i++)
				{
					m_preV[i] = 0.f;
					m_totalV[i] = 0.f;
					m_totalD[i] = 0.f;
				}
				m_iCount = 0;
			}
		}
	}
	
	public void		ResetValue()
	{
		for(int i = 0; i < 3; i++)
			m_curV[i] = 0.f;
	}
	
	public void Set_bCalibrated(boolean b)
	{
		m_bCalibrated = b;
	}
}
