// Stand-in for the phone maker's framework/SDK class of this name (outside code the launcher calls).
package com.airbnb.lottie;

public class q_2 {
}
