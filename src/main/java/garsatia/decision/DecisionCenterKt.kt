package garsatia.decision
