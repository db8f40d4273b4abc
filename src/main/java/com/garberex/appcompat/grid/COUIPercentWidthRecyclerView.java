package com.garberex.appcompat.grid;

public class COUIPercentWidthRecyclerView {
}
