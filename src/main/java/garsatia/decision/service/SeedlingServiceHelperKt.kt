package garsatia.decision.service
