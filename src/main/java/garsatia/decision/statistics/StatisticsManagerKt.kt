package garsatia.decision.statistics
