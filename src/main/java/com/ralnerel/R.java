package com.ralnerel;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int asda=0x7f020000;
        public static final int bluescore=0x7f020001;
        public static final int bluewin=0x7f020002;
        public static final int curling_house=0x7f020003;
        public static final int draw=0x7f020004;
        public static final int icon=0x7f020005;
        public static final int n0=0x7f020006;
        public static final int n1=0x7f020007;
        public static final int n2=0x7f020008;
        public static final int n3=0x7f020009;
        public static final int n4=0x7f02000a;
        public static final int n5=0x7f02000b;
        public static final int n6=0x7f02000c;
        public static final int n7=0x7f02000d;
        public static final int n8=0x7f02000e;
        public static final int n9=0x7f02000f;
        public static final int player2=0x7f020010;
        public static final int redscore=0x7f020011;
        public static final int redwin=0x7f020012;
        public static final int rule=0x7f020013;
        public static final int rule_rule=0x7f020014;
        public static final int rule_sousa=0x7f020015;
        public static final int stonehbh=0x7f020016;
        public static final int stonehw=0x7f020017;
        public static final int vscpu=0x7f020018;
        public static final int white=0x7f020019;
        public static final int white_fade=0x7f02001a;
        public static final int xrule=0x7f02001b;
        public static final int xvscpu=0x7f02001c;
    }
    public static final class layout {
        public static final int main=0x7f030000;
    }
    public static final class raw {
        public static final int explode=0x7f040000;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
    }
}
