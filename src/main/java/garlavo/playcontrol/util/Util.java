/*
 * Turns the player's variant playlist into bandwidth and program-id arrays sorted ascending by
 * bandwidth, with unsorted copies kept in playlist order. Quality names Low, Normal or Medium, and
 * High map to sorted positions 0, 1 and 2. loadPlaylist must run on an instance built with a
 * player before the lookups, which otherwise read null arrays. It also formats millisecond
 * positions as clock strings.
 */
package garlavo.playcontrol.util;

import java.util.List;

import garlavo.playcontrol.IGarlavoPlayer;

/**
 * @description: Util
 */
public class Util {

	private int default_index;
	private int listSize = 0;
	private String url = "";
	
	private int default_bandwidth;
	private int default_programid;
	
	private int[] default_programidArray;
	private int[] programidArray;
	
	private int[] default_bandwidtharray;
	private int[] bandwidtharray;
	
	private boolean b64Kbps = false;
	
	private IGarlavoPlayer m_garlavoPlayer;
	
	private static final int BITRATE = 64000;
	private static final int LOW = 0, MEDIUM = 1, HIGH = 2;
	
	public Util()
	{
		
	}
	
	public Util(IGarlavoPlayer garlavoPlayer)
	{
		m_garlavoPlayer = garlavoPlayer;
	}
	
	/**
	 * Rebuilds only when the url changes; the list must be non-empty because its first entry
	 * becomes the default. default_index counts entries with lower bandwidth than that first one,
	 * giving its rank once sorted. Example: bandwidths 500000, 64000, 1000000 give default_index
	 * 1, b64Kbps true and sorted bandwidths 64000, 500000, 1000000.
	 */
	public void loadPlaylist(String url)
	{
		if (!url.equals(this.url))
		{
			this.url = url;
			List<IGarlavoPlayer.m3u8item> list = m_garlavoPlayer.getPlayList();
			listSize = list.size();
			
			programidArray = new int[listSize];
			bandwidtharray = new int[listSize];
			
			default_programidArray = new int[listSize];
			default_bandwidtharray = new int[listSize];
			
			default_bandwidth = list.get(0).bandwidth;
			default_programid = list.get(0).programid;
			
			// state derived from the previous playlist must not carry over
			default_index = 0;
			b64Kbps = false;
			
			for (int i = 0; i < listSize; i++)
			{
				programidArray[i] = list.get(i).programid;
				bandwidtharray[i] = list.get(i).bandwidth;
				
				if (bandwidtharray[i] == BITRATE) b64Kbps = true;
				
				default_programidArray[i] = programidArray[i];
				default_bandwidtharray[i] = bandwidtharray[i];
				
				if (default_bandwidth > bandwidtharray[i])
					default_index++;
			}
			
			// Exchange sort ascending by bandwidth; program ids are swapped alongside so each pair
			// stays matched.
			for(int i = 0; i < listSize; i ++)
			{
				for(int j = i + 1; j < listSize; j ++)
				{
					if(bandwidtharray[i] > bandwidtharray[j])
					{
						int temp = bandwidtharray[i];
						bandwidtharray[i]=bandwidtharray[j];
						bandwidtharray[j]=temp;
						
						int temp2=programidArray[i];
						programidArray[i]=programidArray[j];
						programidArray[j]=temp2;
					}
				}
			}
		}
	}
	
	public boolean has64Kbps()
	{
		return b64Kbps;
	}
	
	public int getDefaultProgramId()
	{
		return default_programid;
	}
	
	public int getDefaultProgramId(int index)
	{
		return default_programidArray[index];
	}
	
	public int getProgramId(int index)
	{
		return programidArray[index];
	}
	
	/**
	 * Returns the internal array itself, so a caller's writes change this object's state.
	 */
	public int[] getProgramId()
	{
		return programidArray;
	}
	
	public int getDefaultBandwidth()
	{
		return default_bandwidth;
	}
	
	public int[] getBandwidth()
	{
		return bandwidtharray;
	}
	
	public int getDefaultBandwidth(int index)
	{
		return default_bandwidtharray[index];
	}
	
	public int getBandwidth(int index)
	{
		return bandwidtharray[index];
	}
	
	/**
	 * Finds where the sorted entry for a quality name sits in the current, unsorted playlist,
	 * refreshing listSize from it; names without a match return 0, and High needs at least three
	 * entries.
	 */
	public int getIndex(String name)
	{
		List<IGarlavoPlayer.m3u8item> list = m_garlavoPlayer.getPlayList();
		listSize = list.size();
		
		if (name.equals("Low")) 
		{
			for (int i = 0; i < listSize; i++)
			{
				if (bandwidtharray[0] == list.get(i).bandwidth)
				{
					return i;
				}
			}
		}
		else if (name.equals("Normal") || name.equals("Medium"))
		{
			for (int i = 0; i < listSize; i++)
			{
				if (bandwidtharray[1] == list.get(i).bandwidth)
				{
					return i;
				}
			}
			return 0;
		}
		else if (name.equals("High"))
		{
			for (int i = 0; i < listSize; i++)
			{
				if (bandwidtharray[2] == list.get(i).bandwidth)
				{
					return i;
				}
			}
		}
		
		return 0;
	}
	
	public int getPlaylistSize()
	{
		return listSize;
	}
	
	/**
	 * With a two-entry playlist Normal and Medium map to 0 and High to 1, since there is no third
	 * position.
	 */
	public int getSelection(String name)
	{
		if (name.equals("Low")) 
			return 0;
		else if (name.equals("Normal") || name.equals("Medium"))
			return listSize == 2 ? 0 : 1;
		else if (name.equals("High"))
			return listSize == 2 ? 1 : 2;
		
		return 0;
	}
	
	public int getSelection(int bandwidth)
	{
		for (int i = 0; i < listSize; i++)
		{
			if (bandwidtharray[i] == bandwidth)
				return i;
		}
		
		// A bandwidth not in the list falls back to the default entry's sorted rank, plus one when
		// a 64000 entry exists; in the example above this returns 2.
		return b64Kbps ? default_index + 1 : default_index;
	}
	
	public int getDefaultSelection(int bandwidth)
	{
		for (int i = 0; i < listSize; i++)
		{
			if (default_bandwidtharray[i] == bandwidth)
				return i;
		}
		
		return 0;
	}
	
	public int getProgramId(String name)
	{
		// Unknown names fall back to the first playlist entry's values.
		return name.equals("Low") ? programidArray[0] : name.equals("Normal") ? programidArray[1] : name.equals("Medium") ? programidArray[1] : name.equals("High") ? programidArray[2] : default_programid;
	}
	
	public int getBandwidth(String name)
	{
		return name.equals("Low") ? bandwidtharray[0] : name.equals("Normal") ? bandwidtharray[1] : name.equals("Medium") ? bandwidtharray[1] : name.equals("High") ? bandwidtharray[2] : default_bandwidth;
	}
	
	public String formatLongToTimeString(Long millis)
	{
		int hour = 0;
		int minute = 0;
		int second = 0;

		// Example: 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min, printed as
		// 1:02:05; under an hour the hour is omitted, so 65000 ms prints 01:05.
		millis = Math.abs(millis);
		second = millis.intValue() / 1000;
		
		if (second >= 60)
		{
			minute = second / 60;
			second = second % 60;
		}
		
		if (minute >= 60)
		{
			hour = minute / 60;
			minute = minute % 60;
		}
		
		String strMinute;
		if (minute < 10)
			strMinute = "0" + String.valueOf(minute);
		else
			strMinute = String.valueOf(minute);
		
		String strSecond;
		if (second < 10)
			strSecond = "0" + String.valueOf(second);
		else
			strSecond = String.valueOf(second);
		
		String strTimeString;
		if (hour == 0)
			strTimeString = strMinute + ":" + strSecond;
		else
		{
			String strHour = String.valueOf(hour);
			strTimeString = strHour + ":" + strMinute + ":" +strSecond;
		}
		
		return strTimeString;
	}
}
