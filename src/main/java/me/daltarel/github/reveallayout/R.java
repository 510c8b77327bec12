package me.daltarel.github.reveallayout;

public final class R {
    public static final class menu {
        public static final int setting = 0x7f100001;
    }
	
	public static final class style {
        public static final int AppTheme = 0x7f090078;
    }
    
    public static final class id {
        public static final int container = 0x7f0e006e;
        public static final int reveal_layout = 0x7f0e0073;
        public static final int slow = 0x7f0e00f3;
        public static final int text = 0x7f0e00aa;
        public static final int touch = 0x7f0e00f4;
    }
    
    public static final class layout {
        public static final int activity_fragment = 0x7f040019;
        public static final int activity_multi = 0x7f04001b;
        public static final int activity_single = 0x7f04001c;
        public static final int fragment_simple = 0x7f040028;
    }

    public static final class string {
        public static final int app_name = 0x7f07003e;
    }
    
    public static final class drawable {
    	public static final int ic_launcher = 0x7f020075;
    }
    
}
