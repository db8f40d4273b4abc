package garsatia.content
