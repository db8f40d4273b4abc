package com.garberex.appcompat.tooltips;

public class COUIImageBubbleStyleImpl {
}
