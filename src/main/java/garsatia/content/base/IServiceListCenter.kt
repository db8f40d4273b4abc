package garsatia.content.base
