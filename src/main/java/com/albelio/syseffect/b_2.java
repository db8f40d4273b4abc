package com.albelio.syseffect;

public class b_2 {
    public b_2(Object p0) {
    }

}
