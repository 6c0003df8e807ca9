/*
 * Checks a change tracker attached to a Contract by ChangeTracking.trackChanges and read back with
 * getChangeTrackerOf. Each test wraps a sample, mutates the returned IContract and then queries
 * the tracker through isDirty or getChangedFields. The assertions pin down the rules: current
 * values are compared with those present at wrapping time rather than counting setter calls,
 * static and transient fields are ignored, and an object that trackChanges did not return has no
 * tracker.
 */
package org.calvero.changetracking;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

/***************************************************************
 * JUnit test class.
 * 
 ***************************************************************/
public class ChangeTrackingTest extends TestCase {
	////////////////////////////////////////////
	// interface IContract
	////////////////////////////////////////////
	public interface IContract {
		int getContractNo();
		void setContractNo(int contractNo);
		String getCustomerName();
		void setCustomerName(String customerName);
		List<Long> getProductRefs();
		void setProductRefs(List<Long> productRefs);
		BigDecimal getAmount();
		void setAmount(BigDecimal amount);
		byte getState();
		void setState(byte state);
		Gender getGender();
		void setGender(Gender value);
	}
	////////////////////////////////////////////
	// class Contract
	////////////////////////////////////////////
	static class Contract implements IContract {
		/**
		 * A mutable static field, written by test_hasAnythingChanged_1 to show that static state
		 * is not part of what the tracker compares.
		 */
		public static int NONE = -11111;
		private int  contractNo;
		private String customerName;
		/**
		 * Starts as an empty list so getSample1 can add references through the getter without
		 * calling the setter.
		 */
		private List<Long> productRefs = new ArrayList<Long>();
		private BigDecimal amount;
		/**
		 * Transient and 1 by default; the tests change it to 2 and expect the tracker to stay
		 * clean.
		 */
		private transient byte state = 1;
		private Gender gender;


		@Override
		public Gender getGender() {
			return this.gender;
		}

		@Override
		public void setGender(Gender gender) {
			this.gender = gender;
		}

		@Override
		public byte getState() {
			return this.state;
		}

		@Override
		public void setState(byte state) {
			this.state = state;
		}

		@Override
		public int getContractNo() {
			return this.contractNo;
		}

		@Override
		public void setContractNo(int contractNo) {
			this.contractNo = contractNo;
		}

		@Override
		public String getCustomerName() {
			return this.customerName;
		}

		@Override
		public void setCustomerName(String customerName) {
			this.customerName = customerName;			
		}

		@Override
		public List<Long> getProductRefs() {
			return this.productRefs;
		}

		@Override
		public void setProductRefs(List<Long> productRefs) {
			this.productRefs = productRefs;			
		}

		@Override
		public BigDecimal getAmount() {
			return this.amount;
		}

		@Override
		public void setAmount(BigDecimal amount) {
			this.amount = amount;			
		}
	}
	////////////////////////////////////////////
	// constructor
	////////////////////////////////////////////
	public ChangeTrackingTest(String name) {
		super(name);
	}
	////////////////////////////////////////////
	// suite
	////////////////////////////////////////////
	public static Test suite() {
		// JUnit 3 builds the suite from each public no-argument method of this class whose name
		// starts with test.
		return new TestSuite(ChangeTrackingTest.class);
	}
	////////////////////////////////////////////
	// helper: Gender
	////////////////////////////////////////////
	public static enum Gender {
		MALE, FEMALE;
	}
	////////////////////////////////////////////
	// test_hasAnythingChanged_1()
	////////////////////////////////////////////
	public void test_hasAnythingChanged_1() {
		IContract contract = this.getSample1();
		IChangeTracker changeTracker = null;
		
		// act
		changeTracker = ChangeTracking.getChangeTrackerOf(contract);
		
		// assert
		assertNotNull(changeTracker);
		assertFalse(changeTracker.isDirty());
		// Changing a static field after tracking started must not make the contract dirty.
		Contract.NONE = -99999;
		assertFalse(changeTracker.isDirty());
		// 555 differs from the wrapped value 777, so the tracker reports dirty; writing 777 again
		// makes it clean, so the check compares values instead of remembering that a setter ran.
		contract.setContractNo(555);
		assertTrue(changeTracker.isDirty());
		contract.setContractNo(777);
		assertFalse(changeTracker.isDirty());
	}
	////////////////////////////////////////////
	// test_hasAnythingChanged_2()
	// Changes on transient fields are ignored!
	////////////////////////////////////////////
	public void test_hasAnythingChanged_2() {
		IContract contract = this.getSample1();
		IChangeTracker changeTracker = ChangeTracking.getChangeTrackerOf(contract);
		
		// act
		assertFalse(changeTracker.isDirty());
		// state is transient, so this write is invisible to isDirty.
		contract.setState((byte)2);
		
		// assert
		assertFalse(changeTracker.isDirty());
	}
	////////////////////////////////////////////
	// test_getChangedFields_1()
	////////////////////////////////////////////
	public void test_getChangedFields_1() {
		IContract contract = this.getSample1();
		IChangeTracker changeTracker = ChangeTracking.getChangeTrackerOf(contract);
		
		// act
		assertFalse(changeTracker.isDirty());
		contract.setState((byte)2);
		contract.setCustomerName("Charlie Jones");
		// A new BigDecimal equal in value to the original 432.11 is not counted as a change.
		contract.setAmount(new BigDecimal("432.11"));
		// Adding 800L changes the existing list in place rather than replacing it, and this is not
		// reported either.
		contract.getProductRefs().add(800L);
		contract.setGender(Gender.FEMALE);
		
		// assert
		List<String> fieldNames = changeTracker.getChangedFields();
		// Of the five writes only customerName and gender are reported: state is transient, amount
		// is equal in value and productRefs was never replaced.
		assertEquals(2, fieldNames.size());
		assertTrue(fieldNames.contains("customerName"));
		assertTrue(fieldNames.contains("gender"));
	}
	////////////////////////////////////////////
	// test_trackingRules_1()
	// Superclass fields starting at null are tracked, the target's
	// exceptions come out unchanged, untracked objects are refused.
	////////////////////////////////////////////
	public void test_trackingRules_1() {
		// An anonymous subclass, so every tracked field is declared in the superclass Contract,
		// and customerName, amount and gender start out null.
		Contract sample = new Contract() {
			@Override
			public void setAmount(BigDecimal amount) {
				throw new IllegalArgumentException("amount refused");
			}
		};
		// Wraps the bare sample without setting any value first, so customerName goes from null to
		// a value.
		IContract contract = (IContract) ChangeTracking.trackChanges(IContract.class, sample);
		IChangeTracker changeTracker = ChangeTracking.getChangeTrackerOf(contract);
		
		// act
		contract.setCustomerName("Charlie Jones");
		
		// assert
		assertEquals(Arrays.asList("customerName"), changeTracker.getChangedFields());
		// An exception thrown by the wrapped object's own method must reach the caller as the same
		// IllegalArgumentException, not wrapped in another type.
		try {
			contract.setAmount(BigDecimal.ONE);
			fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException expected) {
		}
		// The unwrapped sample was never returned by trackChanges, so asking for its tracker must
		// be refused with IllegalArgumentException.
		try {
			ChangeTracking.getChangeTrackerOf(sample);
			fail("IllegalArgumentException expected");
		} catch (IllegalArgumentException expected) {
		}
	}
	////////////////////////////////////////////
	// setUp()
	////////////////////////////////////////////
	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	////////////////////////////////////////////
	// getSample1()
	////////////////////////////////////////////
	protected IContract getSample1() {
		// Fills every non-transient field before wrapping, so these are the values the tracker
		// compares against and isDirty starts out false.
		Contract sample = new Contract();
		sample.setContractNo(777);
		sample.setCustomerName("Gerome Enterprises");
		sample.setAmount(new BigDecimal("432.11"));
		sample.getProductRefs().add(200L);
		sample.getProductRefs().add(300L);
		sample.setGender(Gender.MALE);
		
		// set into change tracking mode
		return (IContract) ChangeTracking.trackChanges(IContract.class, sample);
	}
}
