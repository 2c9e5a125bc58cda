/*
 * Finds which crypto algorithms one method of a CAP file uses, by abstractly interpreting its
 * instructions and tracking a type for each local and stack slot, plus a known constant for short
 * and int values. simulate builds the entry state and drains a worklist. For each state,
 * transition computes the effect of the instruction and passes each successor to enterState, which
 * merges it with the state already seen for the same key and queues it again only if something
 * changed. At an invokestatic that matches a row of ccp.cryptoMethodFinderPattern, constants found
 * in the argument slots are turned into algorithm names, or combined flex names, in
 * cryptoAlgoNames. When an argument is not a known constant, allCryptoAlgosFound is cleared. All
 * working state is static, so only one method can be analysed at a time, and the caller reads the
 * results after simulate returns.
 */
package com.sun.javacard.jcapiandbcprofiler;

import com.sun.javacard.jcbytecodeprofiler.CryptoAlgorithmInfo;
import com.sun.javacard.offcardverifier.Cap;
import com.sun.javacard.offcardverifier.ClassAndMethodDescriptor;
import com.sun.javacard.offcardverifier.Classref;
import com.sun.javacard.offcardverifier.ConstantPoolComponent;
import com.sun.javacard.offcardverifier.ConstantPoolEntry;
import com.sun.javacard.offcardverifier.Contour;
import com.sun.javacard.offcardverifier.ExnHandler;
import com.sun.javacard.offcardverifier.Instr;
import com.sun.javacard.offcardverifier.InstrLookupSwitch;
import com.sun.javacard.offcardverifier.InstrTableSwitch;
import com.sun.javacard.offcardverifier.MethodDescriptor;
import com.sun.javacard.offcardverifier.MethodTypeAndFlags;
import com.sun.javacard.offcardverifier.Methodref;
import com.sun.javacard.offcardverifier.Safeptr;
import com.sun.javacard.offcardverifier.State;
import com.sun.javacard.offcardverifier.Type;
import com.sun.javacard.offcardverifier.TypeArray;
import com.sun.javacard.offcardverifier.TypeBase;
import com.sun.javacard.offcardverifier.TypeClass;
import com.sun.javacard.offcardverifier.TypeInit;
import com.sun.javacard.offcardverifier.TypeMethod;
import com.sun.javacard.offcardverifier.TypeNull;
import com.sun.javacard.offcardverifier.TypeRetaddr;
import com.sun.javacard.offcardverifier.VerifierError;
import com.sun.javacard.offcardverifier.exportfile.EfClass;
import com.sun.javacard.offcardverifier.exportfile.EfMethod;
import com.sun.javacard.offcardverifier.exportfile.ExportFile;

import java.util.Hashtable;
import java.util.Objects;
import java.util.Stack;
import java.util.Vector;

/******************* 
 * Abstract interpreter over CAP bytecode that records which crypto algorithms a method uses
 *******************/
class CryptoCallAnalyzer {

    /**
     * Source of cryptoMethodFinderPattern, which is read at every invokestatic with an external
     * static reference, so it must be set before simulate runs. Each row is read as package token,
     * class token, static method token and stack offset of the algorithm argument. A negative
     * offset (-1, -2, -3) selects a flex handler in listFlexAlgorithms.
     */
    static ClassicCAPProcesssor ccp;
    // We distinguish between regular methods and <init> methods.
    private static final int REGULAR_METHOD = 0;
    /**
     * invokespecial on an <init> adds methodInitStatus to this value, so calling <init> from a
     * regular method gives 1 and calling it from inside an <init> gives 2.
     */
    private static final int INIT_METHOD = 1;
    /**
     * With this status, the receiver of the <init> call may be of the called class or of a
     * subclass of it, as checked with Classref.isSameOrSuper in matchArgumentsAndPushResult.
     */
    private static final int INIT_METHOD_IN_INITIALIZER = 2;

    /**
     * Uninitialized receiver of the last <init> call, set by matchArgumentsAndPushResult and read
     * right after by initializeInstance. It is reset to null at the start of every call match.
     */
    private static Type actualSelfType;
    /**
     * Set per method by simulate and set back to null in its finally block, together with
     * currentClass.
     */
    private static Type methodResultType;
    private static TypeClass currentClass;
    // Are we abstract interpreting a method <init>?
    private static int methodInitStatus;

    /**
     * When true, transition prints the pc, contour, opcode name, and the locals and stack before
     * and after every instruction to standard output.
     */
    static boolean printTrace = false;

    /**
     * Maps a state to the latest merged state that equals it under State's own equality. The
     * stored value is replaced every time a merge changes something.
     */
    private static Hashtable<State, State> seenStates;
    /**
     * Worklist of states still to run through transition. It is used as a stack, so the successors
     * queued last are explored first.
     */
    private static Stack<State> pendingStates;

    // Per opcode: the popped types, a null, the pushed types, a null.
    private static Type[][] stackEffect = {
	{null, null},
	{null, Type.Null, null},
	{null, new TypeBase(4, -1), null},
	{null, new TypeBase(4, 0), null},
	{null, new TypeBase(4, 1), null},
	{null, new TypeBase(4, 2), null},
	{null, new TypeBase(4, 3), null},
	{null, new TypeBase(4, 4), null},
	{null, new TypeBase(4, 5), null},
	{null, new TypeBase(5, -1), new TypeBase(6, -1), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 0), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 1), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 2), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 3), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 4), null},
	{null, new TypeBase(5, 0), new TypeBase(6, 5), null},
	{null, Type.Short, null},
	{null, Type.Short, null},
	{null, Type.Int, Type.Int2, null},
	{null, Type.Int, Type.Int2, null},
	{null, Type.Int, Type.Int2, null},
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	{Type.ByteArray, Type.Short, null, Type.Short, null},
	{Type.ShortArray, Type.Short, null, Type.Short, null},
	{Type.IntArray, Type.Short, null, Type.Int, Type.Int2, null},
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	{Type.ByteArray, Type.Short, Type.Short, null, null},
	{Type.ShortArray, Type.Short, Type.Short, null, null},
	{Type.IntArray, Type.Short, Type.Int, Type.Int2, null, null},
	null,
	null,
	null,
	null,
	null,
	null,
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	{Type.Short, Type.Short, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Int, Type.Int2, null},
	null,
	null,
	{Type.Short, null, Type.Short, null},
	{Type.Short, null, Type.Int, Type.Int2, null},
	{Type.Int, Type.Int2, null, Type.Short, null},
	{Type.Int, Type.Int2, null, Type.Short, null},
	{Type.Int, Type.Int2, Type.Int, Type.Int2, null, Type.Short, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), new TypeClass(Classref.Object), null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{null, null},
	null,
	null,
	{Type.Short, null, null},
	{Type.Int, Type.Int2, null, null},
	{Type.Short, null, null},
	{Type.Int, Type.Int2, null, null},
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	{new TypeClass(Classref.Throwable), null, null},
	null,
	{new TypeClass(Classref.Object), null, Type.Short, null},
	null,
	null,
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{Type.Short, null, null},
	{new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), new TypeClass(Classref.Object), null, null},
	{new TypeClass(Classref.Object), new TypeClass(Classref.Object), null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{Type.Short, Type.Short, null, null},
	{null, null},
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
	null,
    }; 
    /**
     * Results for the last simulated method: constant field names, combined flex names and warning
     * messages. Each string is kept once, in first-seen order. The same Vector is cleared by every
     * simulate call, so a caller must copy it before analysing the next method.
     */
    public static Vector<String> cryptoAlgoNames = new Vector<String>();
    /**
     * Reset to true by simulate. It becomes false when a crypto argument is not a known constant,
     * or when a flex combination cannot be resolved to names.
     */
    public static boolean allCryptoAlgosFound = true;
    /**
     * Method being analysed. It is used only in verbose warning text.
     */
    public static MethodDescriptor md;
    /**
     * Verbose warnings are built as 1 + method name + 2 + class name + 3 + md + 4 + pc, so each
     * call site gives its own message.
     */
    static final String WARNING_MSG_1 = "* Please verify usage of method ";
    static final String WARNING_MSG_2 = " of class ";
    static final String WARNING_MSG_3 = " of method ";
    static final String WARNING_MSG_4 = " at PC ";

    /**
     * Non-verbose warnings name only the class, so every call into the same class collapses into
     * one message.
     */
    static final String WARNING_MSG_NON_VERBOSE_1 = "* Please verify ";
    static final String WARNING_MSG_NON_VERBOSE_2 = " algorithm use ";
    
    /**
     * Set from the environment in simulate. It keeps the value from an earlier call when the
     * variable is absent.
     */
    static boolean showVerbose = false;

    /**
     * Analyses one method. code is indexed by pc, so it must hold an Instr at every instruction
     * start offset. maxStack and maxLocal size the abstract arrays. tymeth supplies the parameter
     * types and the result type. self is null for a static method. isInit marks an <init> method.
     * VerifierError from the interpretation propagates to the caller after the finally block
     * clears the per-method state.
     */
    static void simulate(
        Instr[] code,
        int maxStack,
        int maxLocal,
        TypeMethod tymeth,
        TypeClass self,
        boolean isInit,
        TypeClass currClass,
	MethodDescriptor currentMethod
    ) {
        // An environment variable switches on verbose warning messages
        String value = System.getenv("JC_TRIMMING_TOOL_CRYPTO_VERBOSE");
        // Any value other than "true", ignoring case, turns verbose messages off. An unset
        // variable leaves showVerbose unchanged.
        if (value != null) {
            showVerbose = value.equalsIgnoreCase("true");
        }
	
        try {
	    // Results are reset before any state is built, so a method that throws leaves only partial
	    // results for itself.
	    cryptoAlgoNames.clear();
	    allCryptoAlgosFound = true;
	    md = currentMethod;
            // Fresh map and worklist for every method, so states never merge across methods.
            seenStates = new Hashtable<State, State>(51 /* capacity */);
            pendingStates = new Stack<State>();
            // Slots not filled below stay null until something is stored or pushed there.
            Type[] initStack = new Type[maxStack];
            Type[] initLocal = new Type[maxLocal];
            // Initialize the locals
            int i = 0;
            // For instance methods, local 0 holds the receiver. In an <init> it is a TypeInit with
            // -1 where the pc of a new instruction would be, marking the receiver as not yet
            // initialized until a constructor call replaces it.
            if (self != null) {
                initLocal[i++] = (isInit ? new TypeInit(self.classref, -1) : self);
            }
            for (Type element : tymeth.args) {
                initLocal[i++] = element.normalize();
            }
            // Seeds the worklist with the entry state: pc 0, empty contour, empty stack.
            enterState(0, Contour.empty, initLocal, initStack, 0 /* sp */);
            methodResultType = tymeth.res.normalize();
            methodInitStatus =
                (isInit ? INIT_METHOD : REGULAR_METHOD);
            currentClass = currClass;
            // The heart of the matter:
            while (!pendingStates.empty()) {
                State s = pendingStates.pop();
                transition(code, s);
            }
        } finally {
            // Release the per-method state.
            seenStates = null;
            pendingStates = null;
            methodResultType = null;
            currentClass = null;
        }
    }

    // This forward dataflow analysis is finished when the pendingStates
    // stack becomes empty; then all reachable states have been examined.
    static void transition(Instr[] code, State before) {
        // Two switches run in turn. The first builds newStack, newLocals and newSp from the state
        // before the instruction. The second hands the successor pcs to enterState. The exception
        // handlers of the instruction then get their own states.
        TypeBase shortVal, intWord, intWord2;
        int constVal;

        // The instruction sits at the byte offset held in before.pc. Successor pcs are computed as
        // offsets relative to it.
        Instr instr = code[before.pc];
        // Compute the state after executing the instruction.
        Type[] newStack = before.stack.clone();
        Type[] newLocals = before.locals;
	Type type, type2, type3;
	int combined, high, low;
	
        int newSp = 0;
        switch (instr.opcode) {

        // The pushed short keeps its value, so a later crypto call can read it as a constant. For
        // example, sspush 5 pushes TypeBase(TC_SHORT, 5).
        case 16: case 17: // bspush, sspush
            shortVal = new TypeBase(4 /*tc.TC_SHORT*/, instr.arg);
            newSp = push(newStack, before.sp, shortVal);
            break;
            
        // An int takes two slots: the high half from arg first, then the low half from arg2.
        case 20: // iipush
            intWord = new TypeBase(5 /*tc.TC_INT_HIGH*/, instr.arg);
            intWord2 = new TypeBase(6 /*tc.TC_INT_LOW*/, instr.arg2);
            newSp = push(newStack, before.sp, intWord);
            newSp = push(newStack, newSp, intWord2);
            break;
        
        // The local type is copied as it is, including a TypeInit, so an uninitialized reference
        // stays tracked through locals.
        case 21: // aload
        case 24:
        case 25:
        case 26:
        case 27:
            type = before.locals[instr.arg];
            newSp = push(newStack, before.sp, type);
            break;

        // Copying the TypeBase carries any known constant from the local onto the stack.
        case 22: // sload
        case 28:
        case 29:
        case 30:
        case 31:
	  type = before.locals[instr.arg];
	  newSp = push(newStack, before.sp, type);
	  break;

        // Both halves are copied, from locals arg and arg+1.
        case 23: // iload
        case 32:
        case 33:
        case 34:
        case 35:
            type = before.locals[instr.arg];
            type2 = before.locals[instr.arg+1];
            newSp = push(newStack, before.sp, type);
            newSp = push(newStack, newSp, type2);
            break;

        // matchStack drops the array and index. The pushed type is the element type of the array
        // reference, which sits below the index, or Null when that reference is null.
        case 36: { // aaload
            Type[] stackEffectAaload = {new TypeArray(new TypeClass(Classref.Object)), Type.Short, null, null};
            newSp = matchStack(stackEffectAaload, newStack, before.sp, instr);
    	    type = before.stack[before.sp-2];
            if (type instanceof TypeArray)
                type = ((TypeArray)type).eltType;
            else if (type instanceof TypeNull)
                type = Type.Null;
            newSp = push(newStack, newSp, type);
    	    break;
        }  
            
        // The top type is stored without a check, so a reference, a return address or an
        // uninitialized object can all move into a local.
        case 40: // astore
        case 43:
        case 44:
        case 45:
        case 46:
            type = before.stack[before.sp-1];
            newLocals = updateLocals(before.locals, instr.arg, type);
            newSp = before.sp - 1;
            break;
            
        // The short on top, with its constant, goes into the local. popMatch only lowers sp by
        // one.
        case 41: // sstore
        case 47:
        case 48:
        case 49:
        case 50:
	  shortVal = (TypeBase)before.stack[before.sp-1];
	  newSp = popMatch(before.stack, before.sp, Type.Short, 
			   false, /*non-checked*/ instr);
	  newLocals = updateLocals(before.locals, instr.arg, shortVal);
	  break;
            
        // Both halves move into locals arg and arg+1. Passing Type.Int makes popMatch lower sp by
        // two.
        case 42: // istore
        case 51:
        case 52:
        case 53:
        case 54:
            intWord = (TypeBase)before.stack[before.sp-2];
            intWord2 = (TypeBase)before.stack[before.sp-1];
            newSp = popMatch(before.stack, before.sp, Type.Int, 
                             false, /*non-checked*/ instr);
            newLocals = updateLocals(before.locals, instr.arg, intWord, intWord2);
            break;
            
        // The table row pops array, index and value and pushes nothing.
        case 55: { // aastore
            Type[] stackEffectAastore = {new TypeArray(new TypeClass(Classref.Object)), Type.Short, new TypeClass(Classref.Object), null, null};
            newSp = matchStack(stackEffectAastore, newStack, before.sp, instr);
            break;
        }

        // No type check is done; only the stack pointer moves.
        case 59: // pop
            newSp = before.sp - 1;
            break;

        case 60: // pop2
            newSp = before.sp - 2;
            break;

        // Writes at index before.sp, which must be below maxStack.
        case 61: // dup
            newStack[before.sp] = newStack[before.sp-1];
            newSp = before.sp+1;
            break;

        // Copies the two top slots above themselves, in the same order.
        case 62: // dup2
            newStack[before.sp] = newStack[before.sp-2];
            newStack[before.sp+1] = newStack[before.sp-1];
            newSp = before.sp+2;
            break;

        // Inserts a copy of the top m slots below the top n slots, reading from before.stack so
        // the overlapping copies do not clobber each other. Example with m 1, n 2: [a, b, c]
        // becomes [a, c, b, c] and sp grows by 1.
        case 63: {
            int m = instr.arg;
            int n = instr.arg2;
            System.arraycopy(before.stack, before.sp-n,
                             newStack, before.sp-n+m, n);
            System.arraycopy(before.stack, before.sp-m,
                             newStack, before.sp-n, m);
            newSp = before.sp + m;
            break;
        }

        // Exchanges the top m slots with the n slots beneath them, leaving sp unchanged. Example
        // with m 1, n 1: [a, b] becomes [b, a].
        case 64: {
            int m = instr.arg;
            int n = instr.arg2;
            System.arraycopy(before.stack, before.sp-m,
                             newStack, before.sp-m-n, m);
            System.arraycopy(before.stack, before.sp-m-n,
                             newStack, before.sp-n, n);
            newSp = before.sp;
            break;
        }

        case 89: // sinc
	  shortVal = (TypeBase)before.locals[instr.arg];
	  // The local gets a new constant only when its value is known; an unknown value leaves it as
	  // it is. Example: value 7 with increment 3 gives 10. updateLocals copies the array, which
	  // other states may share.
	  if (shortVal.value != null) {
	    constVal = shortVal.value;
	    constVal += instr.arg2;
	    newLocals = updateLocals(before.locals, instr.arg, new TypeBase(4 /*tc.TC_SHORT*/, constVal));
            }

	  newSp = before.sp;
	  break;

        case 90: // iinc
	  // The increment is added to the 32-bit value rebuilt as high << 16 | low, then split back
	  // into 16-bit halves. Example: high 0, low 0xFFFF, increment 1 gives 0x10000, stored as
	  // halves 1 and 0. A local with an unknown half is left as it is.
	  if (((TypeBase)before.locals[instr.arg]).value != null && ((TypeBase)before.locals[instr.arg+1]).value != null) {
	    combined = instr.arg2;
	    high = ((TypeBase)before.locals[instr.arg]).value;
	    low = ((TypeBase)before.locals[instr.arg+1]).value;
	    combined += high << 16 | low;
	    newLocals = updateLocals(before.locals, instr.arg, new TypeBase(5 /*tc.TC_INT_HIGH*/, (combined >> 16) & 0xFFFF),
				     new TypeBase(6 /*tc.TC_INT_LOW*/, combined & 0xFFFF));
	  }
	  newSp = before.sp;
	  break;
          
         case 92: // s2i
	  shortVal = (TypeBase)before.stack[before.sp-1];
	  newSp = before.sp - 1;
	  // An unknown short gives an int of unknown value.
	  intWord = new TypeBase(5 /*tc.TC_INT_HIGH*/, shortVal.value == null ? null : 0 /*value*/);
	  intWord2 = new TypeBase(6 /*tc.TC_INT_LOW*/, shortVal.value);
	  newSp = push(newStack, newSp, intWord);
	  newSp = push(newStack, newSp, intWord2);
	  break;
          
         case 94: // i2s
	  // Only the low half is read; lowering sp by two drops the high half. Example: a low half of
	  // 0xFFFF gives the short -1.
	  intWord2 = (TypeBase)before.stack[before.sp-1]; // TC_INT_LOW
	  newSp = before.sp - 2;
	  // The short is the low 16 bits; an unknown int gives an unknown short.
	  shortVal = new TypeBase(4 /*tc.TC_SHORT*/, intWord2.value == null ? null : (int)(short)intWord2.value.intValue());
	  newSp = push(newStack, newSp, shortVal);
	  break;

	// The pushed return address is the pc of the next instruction.
	case 113: // jsr
	  newSp = push(newStack, before.sp, 
		       new TypeRetaddr(before.pc + instr.length()));
	  break;

        // The return address in the local is read but not used. Locals and stack stay as they
        // were.
        case 114: // ret
	  type3 = before.locals[instr.arg];
	  newSp = before.sp;
	  break;

        // The returned value is read and dropped. The second switch gives returns no successor
        // state.
        case 119: // areturn
        case 120: // sreturn
            type3 = before.stack[before.sp - 1];
            newSp = 0;
            break;
            
        case 121: // ireturn
            type3 = before.stack[before.sp-2];
            type2 = before.stack[before.sp-1];
            newSp = 0;
            break;
            
        case 122: // return
            newSp = 0;
            break;

        // The field type comes from the constant pool. No constant value is known for a field
        // read.
        case 123: // getstatic
        case 124:
        case 125:
        case 126:
            // Find the type of the field in field Cpool entity.
            newSp = push(newStack, before.sp, findCpoolReferenceType(instr.arg));
            break;

        // popMatch lowers sp by one, or by two for an int field.
        case 127: // putstatic
        case 128:
        case 129:
        case 130:
            newSp = popMatch(before.stack, before.sp, 
                             findCpoolReferenceType(instr.arg),
                             false, /*static*/instr);
            break;

        // The object reference is popped, then the field type from the constant pool is pushed in
        // its place.
        case 131: // getfield
        case 132:
        case 133:
        case 134:
        case 169: // getfield_this
        case 170:
        case 171:
        case 172: {
            TypeClass refClass = findCpoolReferenceClass(instr.arg);
            newSp = popMatch(before.stack, before.sp, refClass, 
                             false, /*not static*/instr);
            newSp = push(newStack, newSp, findCpoolReferenceType(instr.arg));
            break;
        }

        // The value is popped first, then the object reference under it.
        case 135: // putfield
        case 136:
        case 137:
        case 138:
        case 177: // putfield_this
        case 178:
        case 179:
        case 180: {
            TypeClass refClass = findCpoolReferenceClass(instr.arg);
            newSp = popMatch(before.stack, before.sp, 
                             findCpoolReferenceType(instr.arg),
                             true, /*not used*/instr);
            newSp = popMatch(before.stack, newSp, refClass, 
                             true, /*not used*/instr);
            break;
        }

        // Pops the receiver and arguments, checks every argument against the normalized parameter
        // types (a mismatch raises VerifierError), and pushes the normalized result, if any.
        case 139: // invokevirtual
            newSp = matchArgumentsAndPushResult
                (newStack, before.sp,
                 findCpoolReferenceMethodtype(instr.arg),  /* method type */
                 findCpoolReferenceClass(instr.arg),       /* class of the method */
                 REGULAR_METHOD);
            break;

        case 140: // invokespecial
            int initStatus = REGULAR_METHOD;
            // Only a call to an <init> gets an init status. It is 1 from a regular method and 2
            // from inside an <init>.
            if (ConstantPoolComponent.methodIsInit(instr.arg)) {
                initStatus = INIT_METHOD + methodInitStatus;
            }
            newSp = matchArgumentsAndPushResult
                (newStack, before.sp,
                 findCpoolReferenceMethodtype(instr.arg),  /* method type */
                 findCpoolReferenceClass(instr.arg),       /* class of the method */
                 initStatus);
            // After an <init> call, replace the uninitialized instance
            // on the stack and in the locals by an initialized one.
            if (initStatus != REGULAR_METHOD) {
                // Every copy of the receiver becomes initialized: the stack up to newSp and all
                // locals. Both arrays are cloned first, so stored states are not altered.
                newStack = initializeInstance(newStack, newSp);
                newLocals = initializeInstance(newLocals, newLocals.length);
            }
	    break;

	case 141: // invokestatic
	    {
		// The pattern scan runs before matchArgumentsAndPushResult, because that call overwrites
		// the argument slots with the result.
		ConstantPoolEntry cpe = Cap.ConstantPool.entry(instr.arg);
                // Only calls into other packages can match a finder pattern.
                if(cpe.isExternalStaticRef()) {
		    // Every matching row is processed, not just the first.
		    for(int[] entry: ccp.cryptoMethodFinderPattern) {
			if(entry[0] == cpe.externalStaticRefPackageToken()) {
			    if(entry[1] == cpe.externalStaticRefClassToken()) {
				if(entry[2]== cpe.tokenStaticRef()) {					
				    // We found a Crypto API call. For all flex algorithms, the index of the stack element is negative
				    // (that's one way to indicate that the finder pattern is for a flex algo
				    if(entry[3]<0) {
					// It is a flex algorithm. We need to do something a litle more sophisticated, given that the user can ask for
					// different combinations of algorithms. We need to trace back the algorithms.
					boolean successful = listFlexAlgorithms(before.sp, entry, newStack);
					if(!successful) {
					    allCryptoAlgosFound = false;
					}
					else {
					    // We also add it to the list of algo to verify 
					    constructAndAddWarningMessage(entry, before.pc);
					}
				
				    }
				    else {
					int theValue = 0;
					// A non-negative entry[3] is the distance below sp. Example: 1 reads the top
					// slot, which holds the last argument.
					Type typeOnStack = newStack[before.sp - entry[3]];    
					// We want to retrieve a constant value on the stack.
					if(typeOnStack instanceof TypeBase) {
					    TypeBase valueType = (TypeBase) typeOnStack;
					    if(valueType.value != null) {
						theValue = valueType.value;
						// The constant is mapped to a field name of the called class. The warning
						// for the call site is added only when the constant is known.
						listCryptoAlgorithmUsed(entry, theValue);
						constructAndAddWarningMessage(entry, before.pc);
					    }
					    else {
						// Means that the value is on the stack but not on a constant
						allCryptoAlgosFound = false;
					    }
					}
					else {
					    allCryptoAlgosFound = false;
					}
				    }
                                }
                            }
                        }
                    }
                }
		// A static call has no receiver, so null is passed and only the parameters are popped.
		newSp = matchArgumentsAndPushResult
		    (newStack, before.sp,
		     findCpoolReferenceMethodtype(instr.arg),  /* method type */
		     null,       /* class of the method */
		     REGULAR_METHOD);
		break;
	    }

        case 142: // invokeinterface
            {
                // The method type is looked up from the class reference and the method token in
                // arg2. The receiver is only required to be an Object.
                MethodTypeAndFlags m =
                    Methodref.findByToken
                    (findCpoolReferenceClassref(instr.arg), instr.arg2,
                     /*implicit*/false);
                newSp = matchArgumentsAndPushResult
                    (newStack, before.sp, m.mty, new TypeClass(Classref.Object),
                     REGULAR_METHOD);
                break;
            }
            
        case 143: // new
            {
                // The TypeInit records the pc of this new. Objects allocated at different sites
                // are therefore distinguished, and an <init> call later replaces only matching
                // slots.
                int cref = findCpoolReferenceClassref(instr.arg);
                Classref.checkAndGetAccessFlags(cref);
                newSp = push(newStack, before.sp, new TypeInit(cref, before.pc));
                break;
            }

        case 144: // newarray
            {
                 // The element count is popped. arg selects the element type: 10 and 11 give byte,
                 // 12 gives short, 13 gives int. Any other value leaves the element type null.
                 newSp = popMatch(newStack, before.sp, Type.Short, 
				  false, /*non-checked*/ instr);
                 Type tyElt = null;
                 switch (instr.arg) {
                   case 10/*bc.T_BOOLEAN*/:
                   case 11/*bc.T_BYTE*/:
                     tyElt = Type.Byte;
                     break;
                   case 12/*bc.T_SHORT*/:
                     tyElt = Type.Short;
                     break;
                   case 13/*bc.T_INT*/:
                     tyElt = Type.Int;
                     break;
                 }
                 newSp = push(newStack, newSp, new TypeArray(tyElt));
                 break;
            }

        case 145: // anewarray
            {
                 // The element class comes from the constant pool, and the array type is
                 // normalized before the push.
                 newSp = popMatch(newStack, before.sp, Type.Short, 
				  false, /*non-checked*/ instr);
                 Type tyElt = new TypeArray(new TypeClass(findCpoolReferenceClassref(instr.arg)));
                 newSp = push(newStack, newSp, tyElt.normalize());
                 break;
            }

        case 146: // arraylength
            // Pops the array reference and pushes a plain Type.Short in its place.
            newSp = before.sp - 1;
            newSp = push(newStack, newSp, Type.Short);
            break;

        case 148: // checkcast
            {   
                 // Pops one reference. arg picks the result type: 0 gives a class, 14 gives an
                 // array of a class, and 10 to 13 give primitive arrays. arg2 is the constant pool
                 // index of the class.
                 newSp = popMatch(before.stack, before.sp, new TypeClass(Classref.Object), 
				  false, /*non-checked*/ instr);
                 Type tyRes = null;
                 switch (instr.arg) {
                   case 0: // class
                     tyRes = new TypeClass(findCpoolReferenceClassref(instr.arg2));
                     break;
                   case 14:
                     tyRes = new TypeArray(new TypeClass(findCpoolReferenceClassref(instr.arg2)));
                     break;
                   case 10: // boolean
                   case 11: // byte
                     tyRes = new TypeArray(Type.Byte);
                     break;
                   case 12: // short
                     tyRes = new TypeArray(Type.Short);
                     break;
                   case 13: // int
                     tyRes = new TypeArray(Type.Int);
                     break;
                 }
                 newSp = push(newStack, newSp, tyRes.normalize());
                 break;
             }
                
        case 150: // sinc_w
	  shortVal = (TypeBase)before.locals[instr.arg];
	  if (shortVal.value != null) {
	    // The increment is the signed 16-bit value arg2 << 8 | arg3. Example: 0x01 and 0x00 add
	    // 256 to a known value. An unknown value leaves the local as it is.
	    int sum = (short)(instr.arg2<<8 | instr.arg3);
	    sum += shortVal.value;
	    newLocals = updateLocals(before.locals, instr.arg, new TypeBase(4 /*tc.TC_SHORT*/, sum));
	  }
	  newSp = before.sp;
	  break;


        case 151: // iinc_w
	  // The signed 16-bit increment is built from arg2 and arg3. Example: 0xFF and 0xFE give -2.
	  // A local with an unknown half is left as it is.
	  if (((TypeBase)before.locals[instr.arg]).value != null && ((TypeBase)before.locals[instr.arg+1]).value != null) {
	    combined = (short)(instr.arg2<<8 | instr.arg3);
	    high = ((TypeBase)before.locals[instr.arg]).value;
	    low = ((TypeBase)before.locals[instr.arg+1]).value;
	    combined += high << 16 | low;
	    newLocals = updateLocals(before.locals, instr.arg, new TypeBase(5 /*tc.TC_INT_HIGH*/, (combined >> 16) & 0xFFFF),
				     new TypeBase(6 /*tc.TC_INT_LOW*/, combined & 0xFFFF));
	  }
	  newSp = before.sp;
	  break;
            
        // Only the field type from the constant pool is pushed, taking two slots for an int.
        case 173: // getfield_w
        case 174:
        case 175:
        case 176: 
        {
            newSp = push(newStack, before.sp, 
                         findCpoolReferenceType(instr.arg));
            break;
        }   

        // popMatch lowers sp by one, or by two for an int field type.
        case 181: // putfield_w
        case 182: 
        case 183: 
        case 184: 
        {
            // This bytecode takes its reference to class on constant pool.
            newSp = popMatch(before.stack, before.sp, 
                             findCpoolReferenceType(instr.arg),
                             true, /* ignored */ instr);
            break;
        }            
    
        default:
            // For the remaining opcodes, the row of stackEffect gives the pops and pushes. Pushed
            // entries are the Type objects of the row itself, so a row holding a TypeBase with a
            // value pushes that constant.
            newSp = matchStack(stackEffect[instr.opcode], newStack,
                               before.sp, instr);
                                                            
        }

        // The trace prints the state before the instruction, then the computed state after it.
        if (printTrace) {
                System.out.println(before.pc + before.contour.toString() + 
                                   ": " + Instr.instrName[instr.opcode]);
                System.out.print("    ");
                State.printLocals(before.locals);
                State.printStack(before.stack, before.sp);
                System.out.println();
                System.out.print("--> ");
                State.printLocals(newLocals);
                System.out.print(' ');
                State.printStack(newStack, newSp);
                System.out.println();
        }

        // Choose the successor states.
        switch (instr.opcode) {

        // conditional branches
        case 96:
        case 97:
        case 98:
        case 99:
        case 100: 
        case 101: 
        case 102: 
        case 103: 
        case 104: 
        case 105: 
        case 106: 
        case 107: 
        case 108: 
        case 109:
        case 110:
        case 111:
        case 152:
        case 153:
        case 154: 
        case 155:
        case 156:
        case 157: 
        case 158:
        case 159:
        case 160:
        case 161:
        case 162:
        case 163:
        case 164:
        case 165:
        case 166:
        case 167:
            // Both the fall-through pc and the branch target get the same state. Offsets are
            // relative to the branch instruction: at pc 10 with arg 5, the target is 15.
            enterState(before.pc + instr.length(), before.contour, 
                       newLocals, newStack, newSp);
            enterState(before.pc + instr.arg, before.contour, 
                       newLocals, newStack, newSp);
            break;

        case 112: // goto
        case 168: // goto_w
            // Only the target is entered; the next instruction is not reached from here.
            enterState(before.pc + instr.arg, before.contour,
                       newLocals, newStack, newSp);
            break;

        case 115: // tableswitch
        case 116:
            {
                InstrTableSwitch ts = (InstrTableSwitch)instr;
                // Every case target and the default are entered. Repeated targets merge with no
                // change, so they add no work.
                for (int element : ts.offsets) {
                    enterState(before.pc + element,
                               before.contour, newLocals, newStack, newSp);
                }
                enterState(before.pc +
                           ts.dfl, before.contour, newLocals, newStack, newSp);
            }
            break;

        case 117: // lookupswitch
        case 118:
            {
                InstrLookupSwitch ls = (InstrLookupSwitch)instr;
                // Every match target and the default are entered, as for tableswitch.
                for (int element : ls.offsets) {
                    enterState(before.pc + element,
                               before.contour, newLocals, newStack, newSp);
                }
                enterState(before.pc + ls.dfl, before.contour, newLocals, newStack, newSp);
            }
            break;

        // returns and athrow have no successor
        case 119:
        case 120:
        case 121:
        case 122:
        case 147:
            break;

        default:
            // Every other opcode, jsr and ret included, continues at the next instruction.
            enterState(before.pc + instr.length(), before.contour, 
                       newLocals, newStack, newSp);
            break;
        }
        // Each handler in the chain of the instruction gets a state with the locals from after the
        // instruction and only the catch type on the stack, with sp 1.
        for (ExnHandler e = instr.handler; e!=null; e = e.next) {
            // A new array of the same length, so all slots above the catch type are null.
            Type[] exnStack = new Type[before.stack.length];
	    push(exnStack, 0, e.catchType);
	    enterState(e.target, before.contour, 
		       newLocals, exnStack, 1);
        }
    }

    ////////////////////////////////////////////////
    // Methods to process abstract stack effects.
    ////////////////////////////////////////////////
    private static int matchStack(Type[] effect, Type[] stack, int sp, Instr instr) {
        // An effect row lists popped types up to the first null and pushed types up to the second.
        // The popped types are only counted, never compared with the stack. Example: the row
        // {Short, Short, null, Short, null} at sp 5 lowers sp to 3, writes Short at index 3 and
        // returns 4.
        int i, nargs;
        // Count the number of "-" entries.
        for (i = nargs = 0; effect[i] != null; i++) 
	  nargs++;
        sp = sp - nargs;
        // copy "+" entries.
        for (i++; effect[i] != null; i++) {
            stack[sp] = effect[i];
            sp++;
        }
        return sp;
    }

    private static int push(Type[] stack, int sp, Type type) {      
        // Pushing Type.Int also pushes Type.Int2 above it, so an int always takes two slots. The
        // check is by identity, so a TypeBase int half pushes a single slot.
        stack[sp] = type;
        if (type == Type.Int)
            return push(stack,sp+1,Type.Int2);
        else
            return sp + 1;
    }

    private static int popMatch(Type[] stack, int sp, 
                                Type type, boolean checkInternalField,
                                Instr instr) {
        // Only the stack pointer moves: by one, or by two when type is Type.Int. The stack
        // contents are not compared with type.
        if (type == Type.Int)
            sp = popMatch(stack, sp, Type.Int2, checkInternalField, instr);
        return sp - 1; 
    }

    private static int matchArgumentsAndPushResult(Type[] stack, int sp, 
                                                   TypeMethod mty,
                                                   TypeClass selfty,
                                                   int initStatus) {
        // The receiver, if any, sits numArgs slots below sp, with the arguments above it in order.
        // Example with a receiver and two arguments at sp 7: receiver at 4, arguments at 5 and 6,
        // and the result is pushed at 4.
        int numArgs = mty.args.length;
        if (selfty != null) numArgs++;
        int i = 0;
        // Cleared so that a regular call never leaves the receiver of an earlier <init> for
        // initializeInstance.
        actualSelfType = null;
        if (selfty != null) {
            Type actualSelf = stack[sp-numArgs];
            boolean matched = false;
            switch (initStatus) {
            case REGULAR_METHOD:
                matched = actualSelf.isSubtype(selfty);
                break;
            case INIT_METHOD:
                matched = ((actualSelf instanceof TypeInit) &&
                           (((TypeInit)actualSelf).classref == selfty.classref));
                actualSelfType = actualSelf;
                break;
            case INIT_METHOD_IN_INITIALIZER:
                matched = ((actualSelf instanceof TypeInit) &&
                           (Classref.isSameOrSuper(((TypeInit)actualSelf).classref,
                                                   selfty.classref)));
                actualSelfType = actualSelf;
                break;
            }   
            i = 1;
        }
        for (int j=0; j<mty.args.length; j++) {
            // The arguments are checked one slot each, against mty.args in order. Failures raise
            // VerifierError "AbstrInterp.50" with the index, the expected type and the found type.
            Type actualTy = stack[sp-numArgs+i];
            Type expectedTy = mty.args[j].normalize();
            if (!actualTy.isSubtype(expectedTy)) 
                throw new VerifierError("AbstrInterp.50", j,
                                        expectedTy, actualTy);
            i++;
        }
        sp = sp - numArgs;
        // A void result pushes nothing, so sp ends at the receiver position.
        if (mty.res != Type.Void) {
            sp = push(stack,sp,mty.res.normalize());
        }
        return sp;
    }
    
    
    // We initialize all uninitialized entries in the locals or
    // the store, by replacing them with the result of creating
    // the instance.
    private static Type[] initializeInstance(Type[] types,int n) {
        // Slots are matched with equals against actualSelfType, which must be a TypeInit. That
        // holds only after a call with an init status, as in invokespecial. Copies made by dup or
        // astore become initialized together.
        Type[] newty = types.clone();
        Type initialized = new TypeClass(((TypeInit)actualSelfType).classref);
        for (int i = 0; i<n; i++) {
            if (actualSelfType.equals(newty[i]))
                newty[i] = initialized;
        }
        return newty;
    }

    private static Type[] updateLocals(Type[] oldLocals, int idx, Type type)
    {
        // Copy-on-write: the locals array of the old state, possibly shared by several stored
        // states, is never changed.
        Type[] newLocals = oldLocals.clone();
        newLocals[idx] = type;
        return newLocals;
    }

    private static Type[] updateLocals(Type[] oldLocals, int idx,
                                       Type type1, Type type2)
    {
        // Two-slot version for the high and low halves of an int, at idx and idx+1.
        Type[] newLocals = oldLocals.clone();
        newLocals[idx] = type1;
        newLocals[idx+1] = type2;
        return newLocals;
    }

    // Looks up the Cpool_Type entry, parses it,
    // and returns the relevant type.
    private static Type findCpoolReferenceType(int idx) {
        // Constant pool index to type descriptor index, then parse and normalize.
        int tyIdx = Cap.TypeDescr.constantPoolType(idx);
        Safeptr desc = Cap.TypeDescr.at(tyIdx);
        return Type.parseCap(desc).normalize();
    }

    private static TypeMethod findCpoolReferenceMethodtype(int idx) {
        // Not normalized here; matchArgumentsAndPushResult normalizes the parameter and result
        // types when it uses them.
        int tyIdx = Cap.TypeDescr.constantPoolType(idx);
        Safeptr desc = Cap.TypeDescr.at(tyIdx);
        return TypeMethod.parseCap(desc);
    }

    private static TypeClass findCpoolReferenceClass(int idx) {
        // Tags 2, 3 and 4 give a virtual class reference. Tag 6 resolves through the external
        // class reference or the internal method descriptor. Any other tag raises a VerifierError.
        ConstantPoolEntry cp = Cap.ConstantPool.entry(idx);
        // Tags 2, 3 and 4 give a virtual class reference. Tag 6 resolves through the external
        // class reference or the internal method descriptor. Any other tag raises a VerifierError.
        switch (cp.tag()) {
        case 2:
        case 3:
        case 4:
	    return new TypeClass(cp.classRefVirtualRef());
        case 6:
            if(cp.isExternalStaticRef()) {
                return new TypeClass(cp.classStaticRef());
            }
	    ClassAndMethodDescriptor cmdesc =
		Methodref.findDescr(cp.internalStaticRef());
	    return new TypeClass(cmdesc.classDescr.thisClass());
        default:
            throw new VerifierError("AbstrInterp.51");
        }
    }

    private static int findCpoolReferenceClassref(int idx) {
	// Returns the raw class reference of the entry, as used by new, anewarray, checkcast and
	// invokeinterface.
	return Cap.ConstantPool.entry(idx).classRef();
    }

    /**
     * seenStates keeps one state per key, as judged by State's own equality. A first visit records
     * the state and queues it. A later visit merges into newstate, which replaces the old state and
     * is queued only when some merged slot differs from the old one. This is what lets the loop in
     * simulate end once types stop widening and constants stop being lost.
     */
    private static void enterState(int pc, Contour contour, 
                                   Type[] locals, Type[] stack, int sp) {
        boolean cloneCreated = false;
        State newstate = new State(pc, contour, locals, stack, sp);
        // The lookup uses State's own equality, so the stored value may differ from newstate in
        // its types and constants.
        State oldstate = seenStates.get(newstate);
        if (oldstate == null) {
            seenStates.put(newstate,newstate);
            pendingStates.push(newstate);
            return;
        } else {
            // Merge the states.  If the new state is different from the old
            // state then it must be put on pendingStates so that further
            // changes can be propagated.
            boolean unchanged = true;
            for (int i=0; i<oldstate.locals.length; i++) {
                Type oldty = oldstate.locals[i];
                Type newty = newstate.locals[i];
                // A local that is empty in the old state is skipped, so newstate keeps whatever it
                // has there, and that slot never counts as a change.
                if (oldty != null) {
                    // A local missing in the new state, or two types whose lub is null, leaves the
                    // merged local null.
                    Type mergedty = newty != null ? oldty.lub(newty) : null;
		    // After lub, a base type keeps a constant only where both states hold it.
		    if (mergedty != null && mergedty instanceof TypeBase)
		      ((TypeBase)mergedty).value = Objects.equals(((TypeBase)oldty).value, ((TypeBase)newty).value) ? ((TypeBase)oldty).value : null;
                    // The array is cloned once, before the first write, because newstate.locals
                    // may be the array still held by the predecessor state.
                    if (!cloneCreated && 
                        (((newty == null) && (mergedty != null)) ||
                         (newty == null || ! newty.equals(mergedty))))
                    {
                        newstate.locals = newstate.locals.clone();
                        cloneCreated = true;
                    }
                    newstate.locals[i] = mergedty;
                    // The state counts as unchanged only if every merged local equals the old one.
                    unchanged = unchanged && oldty.equals(mergedty);
                }
            }
            // The flag is reset so the stack array gets its own single clone.
            cloneCreated = false;
            for (int i=0; i<oldstate.sp; i++) {
                Type oldty = oldstate.stack[i];
                Type newty = newstate.stack[i];
                Type mergedty = oldty.lub(newty);
                // Unlike locals, two stack slots that cannot be merged abort the analysis with
                // VerifierError "AbstrInterp.101".
                if (mergedty == null)  
                    throw new VerifierError("AbstrInterp.101", 
                                            i, oldty, newty);
		    // Same constant rule as for locals. Example: old 5 and new 5 stay 5, while old 5 and
		    // new 7 become unknown, which queues the state again.
		    if (mergedty != null && mergedty instanceof TypeBase)
		      ((TypeBase)mergedty).value = Objects.equals(((TypeBase)oldty).value, ((TypeBase)newty).value) ? ((TypeBase)oldty).value : null;
                if (!cloneCreated && ! mergedty.equals(newty)) {
                    newstate.stack = newstate.stack.clone();
                    cloneCreated = true;
                }
                newstate.stack[i] = mergedty;
                unchanged = unchanged && oldty.equals(mergedty);
            }
            // The merged state replaces the old one, so the next arrival merges with it.
            if (!unchanged) {
                // The put replaces the stored value for the equal key, so the next arrival merges
                // with the widened state.
                seenStates.put(newstate, newstate);
                pendingStates.push(newstate);
            }
        }
    }
    
    static void constructAndAddWarningMessage(int[] info, int pc) {
	// The class is found by package token, then class token, then method token (flag true) in the
	// export file. The exact method is needed only for the verbose text.
	ExportFile ef = Cap.Import.exportfileForPackageToken(info[0/*package pos*/]);
	EfClass ec = ef.findClassByToken((short)info[1 /* class token position*/]);                
	EfMethod em = ec.getMethodForTokenAndFlag(info[2], true);                
	String msg = null;
	
	if(showVerbose) {
	    msg = WARNING_MSG_1 + em.name() + WARNING_MSG_2 + ec.thisName() + WARNING_MSG_3 + md.toString() + WARNING_MSG_4 + pc;
	}
	else {
	    // The slashes of the class name become dots. Example: a/b/C gives "* Please verify a.b.C
	    // algorithm use ".
	    String className = ec.thisName().replace('/','.');
	    msg = WARNING_MSG_NON_VERBOSE_1 + className + WARNING_MSG_NON_VERBOSE_2;
	}
	
	// The contains check keeps one copy of each message. In verbose mode the pc makes every call
	// site distinct.
	if(!cryptoAlgoNames.contains(msg)) {
	    cryptoAlgoNames.add(msg);
	}
    }
    
    static void listCryptoAlgorithmUsed(int[] info, int value) {
	ExportFile ef = Cap.Import.exportfileForPackageToken(info[0/*package pos*/]);
	EfClass ec = ef.findClassByToken((short)info[1 /* class token position*/]);
	// Looks up the name of a byte constant field of the called class whose value equals the
	// constant found on the stack.
	String name = ec.getConstantFieldNameByValueAndDesc(value, "B" /*byte*/);
	if(!cryptoAlgoNames.contains(name)) {
	    cryptoAlgoNames.add(name);
	}
    }

    static boolean listFlexAlgorithms(int sp, int[] entry, Type[] newStack) {
	int index = entry[3];
	// The negative stack offset selects the handler. Any other value returns false, which makes
	// simulate clear allCryptoAlgosFound.
	switch(index) {
	case -1: // KeyBuilder
	    return listFlexKeyBuilderAlgorithms(newStack, sp);
	case -2: // Signature
	    return listFlexSignatureAlgorithms(newStack, sp);
	case -3: // Cipher
	    return listFlexCipherAlgorithms(newStack, sp);
	}
	return false;
    }
   
    static int getValueFromStack(Type[] newStack, int sp, int offset) {
	// Reads the slot offset positions below sp in the stack as it was before the call popped its
	// arguments. -1 is returned for anything other than a known constant, and allCryptoAlgosFound
	// is cleared in that case.
	Type typeOnStack = newStack[sp - offset];    

	int theValue = -1;
	if(typeOnStack instanceof TypeBase) {
	    TypeBase valueType = (TypeBase) typeOnStack;
	    if(valueType.value != null) {
		theValue = valueType.value;
	    }
	    else {
		allCryptoAlgosFound = false;
	    }
	}
	else {
	    allCryptoAlgosFound = false;
	}
	return theValue;
    }
    /**
     * Reads offsets 4, 3 and 2 as algorithm, memory type and key length; the topmost slot is not
     * read. All three must resolve to names, otherwise nothing is recorded and false is returned.
     */
    static boolean listFlexKeyBuilderAlgorithms(Type[] newStack, int sp) {
	// Algorithm type, memory type and key length
	int cipherAlgorithmValue = getValueFromStack(newStack, sp, 4);
	int memValue = getValueFromStack(newStack, sp, 3);
	int lengthValue = getValueFromStack(newStack, sp, 2); 

	// One unknown value among the three stops the lookup, and nothing is recorded.
	if(cipherAlgorithmValue != -1 && memValue != -1 && lengthValue  !=-1){
	    String algoName = CryptoAlgorithmList.getAlgoName( cipherAlgorithmValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	    String memType = CryptoAlgorithmList.getAlgoName(memValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_MEM);
	    String length =CryptoAlgorithmList.getAlgoName( lengthValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH);
	    if(algoName == null || memType == null || length == null) {
		return false;
	    }
	    else {
		// The parts are joined with ", " and then ",". Example: names X, Y and Z give "X, Y,Z".
		String fullName = algoName + ", " + memType + "," + length;
		if(!cryptoAlgoNames.contains(fullName)) {
		    cryptoAlgoNames.add(fullName);
		}
		return true;
	    }
	}
	else {
	    return false;
	}
    }
   
    /**
     * Reads offsets 4, 3 and 2 as message digest, signature cipher and padding, and leaves the top
     * slot unread. Each value is looked up in its own class with its own kind, and all three must
     * resolve before a name is recorded.
     */
    static boolean listFlexSignatureAlgorithms(Type[] newStack, int sp) {

	// Message digest, cipher and padding algorithms
	int MDAlgorithmValue = getValueFromStack(newStack, sp, 4);
	int cipherAlgorithmValue = getValueFromStack(newStack, sp, 3);
	int padAlgValue = getValueFromStack(newStack, sp, 2); 

	if(cipherAlgorithmValue != -1 && MDAlgorithmValue != -1 && padAlgValue !=-1) {
	    String MDAlgoName = CryptoAlgorithmList.getAlgoName( MDAlgorithmValue, "javacard.security.MessageDigest", CryptoAlgorithmInfo.TYPE_NON_FLEX);
	    String cipherAlgoName = CryptoAlgorithmList.getAlgoName(cipherAlgorithmValue, "javacard.security.Signature", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	    String padAlgoName = CryptoAlgorithmList.getAlgoName( padAlgValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

	    if(padAlgoName == null || cipherAlgoName== null || MDAlgoName == null) {
		return false;
	    }
	    else {
		// Joined like the KeyBuilder names: digest, ", ", cipher, ",", padding.
		String fullName = MDAlgoName + ", " + cipherAlgoName + "," + padAlgoName;
		if(!cryptoAlgoNames.contains(fullName)) {
		    cryptoAlgoNames.add(fullName);
		}
		return true;
	    }
	}
	else {
	    return false;
	}
    }

    /**
     * Reads offsets 3 and 2 as cipher and padding algorithms. Both are looked up among the Cipher
     * constants, with different kinds.
     */
    static boolean listFlexCipherAlgorithms(Type[] newStack, int sp) {

	// Cipher and padding algorithms
	int cipherAlgorithmValue = getValueFromStack(newStack, sp, 3);
	int padAlgValue = getValueFromStack(newStack, sp, 2); 

	if(cipherAlgorithmValue != -1 && padAlgValue !=-1) {
	    String cipherAlgoName = CryptoAlgorithmList.getAlgoName(cipherAlgorithmValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
	    String paddingAlgoName = CryptoAlgorithmList.getAlgoName( padAlgValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);
	    if(cipherAlgoName == null || paddingAlgoName == null) {
		return false;
	    }
	    else {
		// The two names are joined with ", ". A combination already listed is not added again.
		String fullName = cipherAlgoName + ", " + paddingAlgoName;
		if(!cryptoAlgoNames.contains(fullName)) {
		    cryptoAlgoNames.add(fullName);
		}
		return true;
	    }
	}
	else {
	    return false;
	}
    }
    
}
