package com.oplus.card.di
