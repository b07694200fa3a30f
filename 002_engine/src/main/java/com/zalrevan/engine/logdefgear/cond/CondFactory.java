/*
 * Turns a configuration criteria tree into a Cond tree. fromCriteria checks that the root holds
 * exactly one element, a single criterion or one and, or or not group, and dispatches to leaf,
 * parseAnd, parseOr or back to fromCriteria for not. The parse methods recurse through nested
 * groups of any kind. leaf wraps an operator chosen by getOperator in a LeafCond or LeafCondNST.
 * Empty groups and unknown operators are reported as ConfigException while the tree is built.
 */
package com.zalrevan.engine.logdefgear.cond;

import com.zalrevan.engine.config.ConfigException;
import com.zalrevan.engine.logdefgear.cond.op.EndswithOperator;
import com.zalrevan.engine.logdefgear.cond.op.EqualsOperator;
import com.zalrevan.engine.logdefgear.cond.op.Operator;
import com.zalrevan.engine.logdefgear.cond.op.RegexpOperator;
import com.zalrevan.engine.ws.common.Criteria;
import com.zalrevan.engine.ws.common.Criterion;

import java.util.ArrayList;
import java.util.List;

public final class CondFactory {

	/**
	 * Defaults to tag support, so "_tag" leaves test the entry's tag set.
	 */
	public static Cond fromCriteria(Criteria criteria) throws ConfigException {
		return fromCriteria(criteria, true);
	}

	public static Cond fromCriteria(Criteria criteria, boolean supportTags) throws ConfigException {
		// inner structure validator
		int numOfElements = 0;
		if (criteria.getCriterion() != null) {
			numOfElements += criteria.getCriterion().length;
		}

		if (criteria.getAnd() != null) {
			numOfElements += criteria.getAnd().length;
		}

		if (criteria.getOr() != null) {
			numOfElements += criteria.getOr().length;
		}

		if (criteria.getNot() != null) {
			numOfElements += criteria.getNot().length;
		}

		if (numOfElements > 1) {
			throw new ConfigException("More than one element in root of criteria: " + criteria);
		}

		if ((criteria.getCriterion() != null) && (criteria.getCriterion().length > 0)) {
			return CondFactory.leaf(criteria.getCriterion()[0], supportTags);
		}

		if ((criteria.getAnd() != null) && (criteria.getAnd().length > 0)) {
			return CondFactory.parseAnd(criteria.getAnd()[0], supportTags);
		}

		if ((criteria.getOr() != null) && (criteria.getOr().length > 0)) {
			return CondFactory.parseOr(criteria.getOr()[0], supportTags);
		}

		if ((criteria.getNot() != null) && (criteria.getNot().length > 0)) {
			// A root not goes through fromCriteria, so its child must itself hold exactly one
			// element, unlike a not nested inside a group, which goes through parseNeg.
			final Cond neg = CondFactory.fromCriteria(criteria.getNot()[0], supportTags);
			return new NegCond(neg);
		}

		throw new ConfigException("Not interpreted criteria: " + criteria);
	}

	private static AndCond parseAnd(Criteria andCrit, boolean supportTags) throws ConfigException {
		// Children are collected by kind, criteria first and then and, or and not groups, so
		// evaluation order follows this grouping rather than their order in the configuration.
		final List<Cond> conds = new ArrayList<Cond>();

		if (andCrit.getCriterion() != null) {
			if (andCrit.getCriterion().length > 0) {
				for (Criterion criterion : andCrit.getCriterion()) {
					conds.add(CondFactory.leaf(criterion, supportTags));
				}
			}
		}

		if (andCrit.getAnd() != null) {
			if (andCrit.getAnd().length > 0) {
				for (Criteria criteria : andCrit.getAnd()) {
					conds.add(CondFactory.parseAnd(criteria, supportTags));
				}
			}
		}

		if (andCrit.getOr() != null) {
			if (andCrit.getOr().length > 0) {
				for (Criteria criteria : andCrit.getOr()) {
					conds.add(CondFactory.parseOr(criteria, supportTags));
				}
			}
		}

		if (andCrit.getNot() != null) {
			if (andCrit.getNot().length > 0) {
				for (Criteria criteria : andCrit.getNot()) {
					conds.add(CondFactory.parseNeg(criteria, supportTags));
				}
			}
		}
		// An and group with no children of any kind is rejected instead of being left to evaluate
		// as true.
		if (conds.size() == 0) {
			throw new ConfigException("Not enough criteria.");
		}
		return new AndCond(conds);
	}

	private static OrCond parseOr(Criteria orCrit, boolean supportTags) throws ConfigException {

		final List<Cond> conds = new ArrayList<Cond>();

		if (orCrit.getCriterion() != null) {
			if (orCrit.getCriterion().length > 0) {
				for (Criterion criterion : orCrit.getCriterion()) {
					conds.add(CondFactory.leaf(criterion, supportTags));
				}
			}
		}

		if (orCrit.getAnd() != null) {
			if (orCrit.getAnd().length > 0) {
				for (Criteria criteria : orCrit.getAnd()) {
					conds.add(CondFactory.parseAnd(criteria, supportTags));
				}
			}
		}

		if (orCrit.getOr() != null) {
			if (orCrit.getOr().length > 0) {
				for (Criteria criteria : orCrit.getOr()) {
					conds.add(CondFactory.parseOr(criteria, supportTags));
				}
			}
		}

		if (orCrit.getNot() != null) {
			if (orCrit.getNot().length > 0) {
				for (Criteria criteria : orCrit.getNot()) {
					conds.add(CondFactory.parseNeg(criteria, supportTags));
				}
			}
		}
		// An empty or group is likewise rejected instead of always failing.
		if (conds.size() == 0) {
			throw new ConfigException("Not enough criteria.");
		}
		return new OrCond(conds);
	}

	private static NegCond parseNeg(Criteria neg, boolean supportTags) throws ConfigException {
		final List<Cond> conds = new ArrayList<Cond>();
		if (neg.getCriterion() != null) {
			if (neg.getCriterion().length > 0) {
				for (Criterion criterion : neg.getCriterion()) {
					conds.add(CondFactory.leaf(criterion, supportTags));
				}
			}
		}

		if (neg.getAnd() != null) {
			if (neg.getAnd().length > 0) {
				for (Criteria criteria : neg.getAnd()) {
					conds.add(CondFactory.parseAnd(criteria, supportTags));
				}
			}
		}

		if (neg.getOr() != null) {
			if (neg.getOr().length > 0) {
				for (Criteria criteria : neg.getOr()) {
					conds.add(CondFactory.parseOr(criteria, supportTags));
				}
			}
		}

		if (neg.getNot() != null) {
			if (neg.getNot().length > 0) {
				for (Criteria criteria : neg.getNot()) {
					conds.add(CondFactory.parseNeg(criteria, supportTags));
				}
			}
		}
		if (conds.size() == 0) {
			throw new ConfigException("Not enough criteria.");
		}
		// Several children are ORed before negation, so a not holding criteria a and b is true
		// only when neither of them matches.
		if (conds.size() == 1) {
			return new NegCond(conds.get(0));
		} else {
			return new NegCond(new OrCond(conds));
		}
	}

	private static LeafCond leaf(Criterion criterion, boolean supportTags) throws ConfigException {
		final String opStr = criterion.getOperator();
		final String value = criterion.getValue();
		final Operator operator = CondFactory.getOperator(opStr, value);

		// supportTags picks whether "_tag" means the tag set (LeafCond) or an ordinary field
		// (LeafCondNST).
		return supportTags ? new LeafCond(criterion.getField(), operator) : new LeafCondNST(criterion.getField(),
				operator);
	}

	private static Operator getOperator(String operator, String value) throws ConfigException {
		// Only the regexp operator name is compared ignoring case; the two equals names and
		// endswith must match exactly.
		if (Operator.REGEXP.equalsIgnoreCase(operator)) {
			return new RegexpOperator(value);
		} else if (Operator.EQUALS1.equals(operator) || Operator.EQUALS2.equals(operator)) {
			return new EqualsOperator(value);
		} else if (Operator.ENDSWITH.equals(operator)) {
			return new EndswithOperator(value);
		}

		// Any operator name not recognised above fails here, while the configuration is being
		// loaded.
		throw new ConfigException("Unknown criterion operator: " + operator);
	}

	/**
	 * Static-only helper; the private constructor blocks instances.
	 */
	private CondFactory() {
		// NOOP
	}
}
