/*
 * Holds one location record built from a pipe-separated line of key:value tokens and turns it back
 * into a colon-joined summary. A new object starts with every int field at the -9999 sentinel and
 * every string field at null. parserLocationInfo then fills whichever of the thirteen positions
 * carry the expected key, and toString prints each field in the same order, writing NONE for any
 * field still unset. Fields can also be read and changed one by one through the getters and
 * setters.
 */
package ipl.darsapi.utils;

public class LocationInfoDetail {
	/**
	 * Sentinel for an unset int field; toString prints NONE for it, so a genuine value of -9999
	 * cannot be told apart from a field that was never set.
	 */
	private final int nullNumber = -9999;
	
	// 데이터 변수 (번호는 parserLocationInfo의 토큰 위치)
    private int index;                        // 0,     인덱스 번호
    private int mainIndex;                 // 1,     메인 로케이션 아이디
    private int type;                        // 2,     타입 
    private int state;                        // 3,     상태 
    private String name;                // 4,     이름 
    private int xpos;                // 5,     x좌표
    private int ypos;                // 6,     y좌표
    private int angle;                // 7,     방향
    private int headPitch;            // 8,     hp
    private int headRoll;            // 9,     hr
    private String CID;                // 10,    CID    
    private String deviceID;        // 11,    deviceId
    private String links;            // 12,    links
    
    /**
     * Every field starts unset so that toString can report NONE for anything parserLocationInfo
     * does not fill.
     */
    public LocationInfoDetail() { 
        this.index = nullNumber;
        this.mainIndex = nullNumber;
        this.type = nullNumber;
        this.state = nullNumber;
        this.name = null;
        this.xpos = nullNumber;
        this.ypos = nullNumber;
        this.angle = nullNumber;
        this.headPitch = nullNumber;
        this.headRoll = nullNumber;
        this.CID = null;
        this.deviceID = null;
        this.links = null;
    }
	
    /**
     * Tokens are read by position, not searched by key: token i fills field i only when its key
     * matches exactly and case-sensitively ("cid" for CID, "hp" and "hr" for head pitch and roll),
     * otherwise that field keeps its previous value. The line needs at least thirteen tokens or
     * indexing throws ArrayIndexOutOfBoundsException, and numeric values that don't parse throw
     * NumberFormatException. Example:
     * "index:3|mainIndex:1|type:0|state:1|name:A|xpos:10|ypos:20|angle:90|hp:0|hr:0|cid:C1|deviceId:D1|links:2"
     * sets index 3, name "A", xpos 10 and so on.
     */
    public void parserLocationInfo(String str){
    	// The pipe is escaped because split takes a regex, where a bare | would match the empty
    	// string.
    	String[] tokens = str.split("\\|");
    	// Each value is element 1 of a split on ':', so a value holding a colon keeps only the
    	// part before it ("name:a:b" gives "a"), and a key with an empty value such as "index:"
    	// has no element 1 and throws.
    	if(tokens[0].split(":")[0].equals("index"))
			this.setIndex(Integer.parseInt(tokens[0].split(":")[1]));;
			
    	if(tokens[1].split(":")[0].equals("mainIndex"))
    		this.setMainIndex(Integer.parseInt(tokens[1].split(":")[1]));
    		
    	if(tokens[2].split(":")[0].equals("type"))
    		this.setType(Integer.parseInt(tokens[2].split(":")[1]));
    		
    	if(tokens[3].split(":")[0].equals("state"))
    		this.setState(Integer.parseInt(tokens[3].split(":")[1]));
    		
    	if(tokens[4].split(":")[0].equals("name"))
    		this.setName(tokens[4].split(":")[1]);
    		
    	if(tokens[5].split(":")[0].equals("xpos"))
    		this.setXpos(Integer.parseInt(tokens[5].split(":")[1]));
    		
    	if(tokens[6].split(":")[0].equals("ypos"))
    		this.setYpos(Integer.parseInt(tokens[6].split(":")[1]));
    		
    	if(tokens[7].split(":")[0].equals("angle"))
    		this.setAngle(Integer.parseInt(tokens[7].split(":")[1]));
    		
    	if(tokens[8].split(":")[0].equals("hp"))
    		this.setHeadPitch(Integer.parseInt(tokens[8].split(":")[1]));
    		
    	if(tokens[9].split(":")[0].equals("hr"))
    		this.setHeadRoll(Integer.parseInt(tokens[9].split(":")[1]));
    		
    	if(tokens[10].split(":")[0].equals("cid"))
    		this.setCID(tokens[10].split(":")[1]);
    		
    	if(tokens[11].split(":")[0].equals("deviceId"))
    		this.setDeviceID(tokens[11].split(":")[1]);
    		
    	if(tokens[12].split(":")[0].equals("links"))
    		this.setLinks(tokens[12].split(":")[1]);
    		
    }
	/////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////  Setter & Getter (START) ///////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////
    public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public int getMainIndex() {
		return mainIndex;
	}
	public void setMainIndex(int mainIndex) {
		this.mainIndex = mainIndex;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getXpos() {
		return xpos;
	}
	public void setXpos(int xpos) {
		this.xpos = xpos;
	}
	public int getYpos() {
		return ypos;
	}
	public void setYpos(int ypos) {
		this.ypos = ypos;
	}
	public int getAngle() {
		return angle;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}
	public int getHeadPitch() {
		return headPitch;
	}
	public void setHeadPitch(int headPitch) {
		this.headPitch = headPitch;
	}
	public int getHeadRoll() {
		return headRoll;
	}
	public void setHeadRoll(int headRoll) {
		this.headRoll = headRoll;
	}
	public String getCID() {
		return CID;
	}
	public void setCID(String cID) {
		CID = cID;
	}
	public String getDeviceID() {
		return deviceID;
	}
	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}
	public String getLinks() {
		return links;
	}
	public void setLinks(String links) {
		this.links = links;
	}
	
	
	    ////////////////////////////////  Setter & Getter (END) ///////////////////////////////////////////
	
	    @Override
	    public String toString() {
			// Emits all thirteen fields in parser order joined by ':' and without keys, so the
			// output is not in the format parserLocationInfo accepts. The parsed example above
			// gives "3:1:0:1:A:10:20:90:0:0:C1:D1:2", and a fresh object gives thirteen NONE
			// values.
			StringBuffer buf = new StringBuffer();
			if (this.index != nullNumber)
				buf.append(Integer.toString(this.index));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.mainIndex != nullNumber)
				buf.append(Integer.toString(this.mainIndex));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.type != nullNumber)
				buf.append(Integer.toString(this.type));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.state != nullNumber)
				buf.append(Integer.toString(this.state));
			else
				buf.append("NONE");
			
			buf.append(":");
			// String fields use null, not the int sentinel, to mean unset.
			if (this.name != null)
				buf.append(this.name);
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.xpos != nullNumber)
				buf.append(Integer.toString(this.xpos));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.ypos != nullNumber)
				buf.append(Integer.toString(this.ypos));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.angle != nullNumber)
				buf.append(Integer.toString(this.angle));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.headPitch != nullNumber)
				buf.append(Integer.toString(this.headPitch));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.headRoll != nullNumber)
				buf.append(Integer.toString(this.headRoll));
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.CID != null)
				buf.append(this.CID);
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.deviceID != null)
				buf.append(this.deviceID);
			else
				buf.append("NONE");
			
			buf.append(":");
			if (this.links != null)
				buf.append(this.links);
			else
				buf.append("NONE");
		return buf.toString();
	    }
}
