package com.sun.javacard.jcbytecodeprofiler.cryptoanalyzer;

import com.sun.javacard.jcasm.ClassRefInfo;
import com.sun.javacard.jcasm.ExceptionTableEntry;
import com.sun.javacard.jcasm.Field;
import com.sun.javacard.jcasm.FieldDescriptor;
import com.sun.javacard.jcasm.InstrLookupSwitch;
import com.sun.javacard.jcasm.InstrTableSwitch;
import com.sun.javacard.jcasm.JCClass;
import com.sun.javacard.jcasm.JCMethod;
import com.sun.javacard.jcasm.JCPackage;
import com.sun.javacard.jcasm.Operand;
import com.sun.javacard.jcasm.Statement;
import com.sun.javacard.jcasm.StaticMethodRefInfo;
import com.sun.javacard.jcbytecodeprofiler.CryptoAlgorithmInfo;
import com.sun.javacard.jcbytecodeprofiler.CryptoAlgorithmList;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

/**
 * Simulates the bytecode of a method to find the crypto algorithms it uses.
 */
public class CryptoCallAnalyzer {

    /** Generic warning message phrases */
    static final String WARNING_MSG_1 = "* Please verify usage of ";
    /**
     * The verbose form reads "* Please verify usage of X for more algorithms in M at PC n", where
     * n is a byte offset.
     */
    static final String WARNING_MSG_2 = " for more algorithms in ";
    static final String WARNING_MSG_3 = " at PC ";

    /** Generic non-verbose warning message phrases */
    static final String WARNING_MSG_NON_VERBOSE_1 = "* Please verify ";
    /**
     * The non-verbose form names only the class, so every call into one class yields a single
     * line.
     */
    static final String WARNING_MSG_NON_VERBOSE_2 = " algorithm use ";

    /* Print Debugging Trace */
    static boolean printTrace = false;

    /* Do we have seen PC */
    private static Hashtable<State, State> seenStates;

    /* Store the current package */
    private static JCPackage currentPkg;

    /* Stack of States to work on */
    private static Stack<State> pendingStates;

    /* Stack effect per opcode, used by transition: popped types, null, pushed types, null */
    private static Type[][] stackEffect = {
        {null, null},
        {null, Type.Null, null},
        {null, new TypeBase(TypeBase.SHORT, -1), null},
        {null, new TypeBase(TypeBase.SHORT, 0), null},
        {null, new TypeBase(TypeBase.SHORT, 1), null},
        {null, new TypeBase(TypeBase.SHORT, 2), null},
        {null, new TypeBase(TypeBase.SHORT, 3), null},
        {null, new TypeBase(TypeBase.SHORT, 4), null},
        {null, new TypeBase(TypeBase.SHORT, 5), null},
        {null, new TypeBase(TypeBase.INT, -1), new TypeBase(TypeBase.INT2, -1), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 0), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 1), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 2), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 3), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 4), null},
        {null, new TypeBase(TypeBase.INT, 0), new TypeBase(TypeBase.INT2, 5), null},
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
        {new TypeClass(0), null, null},
        {new TypeClass(0), null, null},
        {new TypeClass(0), new TypeClass(0), null, null},
        {new TypeClass(0), new TypeClass(0), null, null},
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
        {new TypeClass(1), null, null},
        null,
        {new TypeClass(0), null, Type.Short, null},
        null,
        null,
        {Type.Short, null, null},
        {Type.Short, null, null},
        {Type.Short, null, null},
        {Type.Short, null, null},
        {Type.Short, null, null},
        {Type.Short, null, null},
        {new TypeClass(0), null, null},
        {new TypeClass(0), null, null},
        {new TypeClass(0), new TypeClass(0), null, null},
        {new TypeClass(0), new TypeClass(0), null, null},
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
    static JCClass currentClass;
    static JCMethod currentMethod;
    private final static int REGULAR_METHOD = 0;
    private final static int INIT_METHOD = 1;
    /**
     * This is reassigned on every initializeInstance call.
     */
    private static Type actualSelfType;
    private static int methodInitStatus;
    // verbose error messages
    static boolean showVerbose = false;

    /**
     * The list holds each message or algorithm name at most once, in first-seen order.
     */
    public static Vector<String> cryptoAlgoNames = new Vector<String>();
    /**
     * This is cleared whenever an algorithm argument cannot be determined as a constant.
     */
    public static boolean allCryptoAlgosFound = true;

    /**
     * Simulates the method.
     */
    public static void simulate(JCClass c, JCMethod m) {

        // Only a value of "true", in any case, enables verbose messages. Any other value disables
        // them, and an unset variable keeps the previous setting.
        String value = System.getenv("JC_TRIMMING_TOOL_CRYPTO_VERBOSE");
        if (value != null) {
            showVerbose = (value.equalsIgnoreCase("true"));
        }

        // Initialize
        cryptoAlgoNames.clear();
        // The results are static and reset on every call. They must be read before the next
        // simulate, and calls cannot run concurrently.
        allCryptoAlgosFound = true;
        currentClass = c;
        currentMethod = m;

        Vector<Statement> methodStatements = m.getStatements();

        currentPkg = m.getParentClass().getParentPackage();
        seenStates = new Hashtable<State, State>(51);
        pendingStates = new Stack<State>();

        // initialize stack and locals
        Type[] initStack = new Type[m.stack];
        // Every slot starts as null, meaning nothing is known about it yet.
        Type[] initLocal = new Type[m.locals + m.getParams()];

        // Process the program and integrate exception handlers
        int n = methodStatements.size();
        Statement[] code = new Statement[n];
        for (int pc = 0; pc < n; pc++) {
            Statement stmt = methodStatements.elementAt(pc);
            // Handlers must be attached to every statement before transition reads
            // getExceptionHandlers.
            stmt.processForExceptionHandlers(m);
            code[pc] = stmt;
        }

        // Set the locals of the method once they are built
        m.setMethodLocals(initLocal);

        // Enter the initial state (0)
        enterState(0, initLocal, initStack, 0);
        // Analyse the code reachable from the entry point
        methodInitStatus = m.isInit() ? INIT_METHOD : REGULAR_METHOD;
        try {
            while (!pendingStates.empty()) {
                // The worklist is last-in first-out. It stops once enterState queues no changed
                // states.
                State s = pendingStates.pop();
                transition(code, s);
            }
        } finally {
            // The worklists are dropped even on failure. cryptoAlgoNames keeps whatever was found
            // before the exception.
            seenStates = null;
            pendingStates = null;
        }
    }

    /**
     * Simulates one instruction and enters the resulting successor states.
     */
    static void transition(Statement[] code, State before) {
        Statement instr = code[before.pc];
        int newSp = 0;
        // The stack is copied once per instruction and shared by all its successors. The locals
        // array is copied only when an instruction writes it.
        Type[] newStack = before.stack.clone();
        Type[] newLocals = before.locals;

        switch (instr.getInstruction().getOpcode()) {
            case 16:
            case 17: {// push a short constant
                // The operand is recorded as the slot's value so that a later lookback can report
                // it.
                TypeBase shortType = new TypeBase(TypeBase.SHORT, instr.getInstruction().getOperand(0).getValue());

                newSp = push(newStack, before.sp, shortType);
                break;
            }
            case 20: { // push an int constant as two halves
                int value = instr.getInstruction().getOperand(0).getValue();
                TypeBase firstHalf = new TypeBase(TypeBase.INT, (value >> 16) & 0xFFFF);
                TypeBase secondHalf = new TypeBase(TypeBase.INT2, value & 0xFFFF);

                newSp = push(newStack, before.sp, firstHalf);
                newSp = push(newStack, newSp, secondHalf);
                break;
            }

            case 21: {
                // The local's type is pushed as it is, including any constant it holds. This is
                // how a constant stored earlier reaches the argument read at an invokestatic.
                Type type = before.locals[instr.getInstruction().getOperand(0).getValue()];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 22: {
                Type type = before.locals[instr.getInstruction().getOperand(0).getValue()];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 23: {
                Type type = before.locals[instr.getInstruction().getOperand(0).getValue()];
                Type type2 = before.locals[instr.getInstruction().getOperand(0).getValue() + 1];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                newSp = push(newStack, newSp, type2);
                break;
            }

            case 24:
            {
                Type type = before.locals[0];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 25:
            {
                Type type = before.locals[1];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 26:
            {
                Type type = before.locals[2];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 27:
            {
                Type type = before.locals[3];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 28:
            {
                Type type = before.locals[0];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 29:
            {
                Type type = before.locals[1];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 30:
            {
                Type type = before.locals[2];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 31:
            {
                Type type = before.locals[3];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                break;
            }

            case 32:
            {
                Type type = before.locals[0];
                Type type2 = before.locals[1];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                newSp = push(newStack, newSp, type2);
                break;
            }

            case 33:
            {
                Type type = before.locals[1];
                Type type2 = before.locals[2];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                newSp = push(newStack, newSp, type2);
                break;
            }

            case 34:
            {
                Type type = before.locals[2];
                Type type2 = before.locals[3];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                newSp = push(newStack, newSp, type2);
                break;
            }

            case 35:
            {
                Type type = before.locals[3];
                Type type2 = before.locals[4];

                // push the current local type onto the stack 
                newSp = push(newStack, before.sp, type);
                newSp = push(newStack, newSp, type2);
                break;
            }

            case 36: // aaload - Imitating the stack transition of baload to allow the passing of type information by the aaload statement
            {
                Type[] stackEffectAaload = {new TypeArray(new TypeClass(0)), Type.Short, null, null};
                newSp = matchStack(stackEffectAaload, newStack, before.sp);
                // The array type is read from before.stack, because matchStack has already
                // rewritten newStack. The net effect is one slot fewer: sp 4 goes to 2 after
                // matching, then to 3 after the element push.
                Type type = before.stack[before.sp - 2];
                if (type instanceof TypeArray) {
                    // The element type of a TypeArray is pushed, so array contents keep their type
                    // through later loads. A null array gives Type.Null, and any other slot is
                    // pushed unchanged.
                    type = ((TypeArray) type).eltType;
                } else if (type instanceof TypeNull) {
                    type = Type.Null;
                }
                // push the current local type onto the stack 
                newSp = push(newStack, newSp, type);
                break;
            }

            case 40: { // astore
                Type type = before.stack[before.sp - 1];
                newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), type);
                newSp = before.sp - 1;
                break;
            }

            case 41: { // store a short into a local
                // The top of the stack must be a TypeBase, or the cast throws. Its constant is
                // carried into the local.
                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Short);

                newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), shortType);
                break;
            }

            case 42: { // store an int into two locals
                TypeBase firstHalf = (TypeBase) before.stack[before.sp - 2];
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Int);

                newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), firstHalf, secondHalf);
                break;
            }

            case 43: // astore_0
            {
                Type type = before.stack[before.sp - 1];
                newLocals = updateLocals(before.locals, 0, type);
                newSp = before.sp - 1;
                break;
            }

            case 44: // astore_1
            {
                Type type = before.stack[before.sp - 1];
                newLocals = updateLocals(before.locals, 1, type);
                newSp = before.sp - 1;
                break;
            }

            case 45: // astore_2
            {
                Type type = before.stack[before.sp - 1];
                newLocals = updateLocals(before.locals, 2, type);
                newSp = before.sp - 1;
                break;
            }

            case 46: // astore_3
            {
                Type type = before.stack[before.sp - 1];
                newLocals = updateLocals(before.locals, 3, type);
                newSp = before.sp - 1;
                break;
            }

            case 47: {
                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Short);

                newLocals = updateLocals(before.locals, 0, shortType);
                break;
            }

            case 48:
            {
                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Short);

                newLocals = updateLocals(before.locals, 1, shortType);
                break;
            }

            case 49:
            {
                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Short);

                newLocals = updateLocals(before.locals, 2, shortType);
                break;
            }

            case 50:
            {
                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Short);

                newLocals = updateLocals(before.locals, 3, shortType);
                break;
            }

            case 51:
            {
                TypeBase firstHalf = (TypeBase) before.stack[before.sp - 2];
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Int);

                newLocals = updateLocals(before.locals, 0, firstHalf, secondHalf);
                break;
            }

            case 52:
            {
                TypeBase firstHalf = (TypeBase) before.stack[before.sp - 2];
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Int);

                newLocals = updateLocals(before.locals, 1, firstHalf, secondHalf);
                break;
            }

            case 53:
            {
                TypeBase firstHalf = (TypeBase) before.stack[before.sp - 2];
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Int);

                newLocals = updateLocals(before.locals, 2, firstHalf, secondHalf);
                break;
            }

            case 54:
            {
                TypeBase firstHalf = (TypeBase) before.stack[before.sp - 2];
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];
                newSp = popMatch(before.stack, before.sp, Type.Int);

                newLocals = updateLocals(before.locals, 3, firstHalf, secondHalf);
                break;
            }

            case 55: { // aastore - Imitating the stack transition of bastore to allow the passing of type information by the aastore statement
                Type[] stackEffectAastore = {new TypeArray(new TypeClass(0)), Type.Short, new TypeClass(0), null, null};
                // This pops the array, the index and the value, and pushes nothing.
                newSp = matchStack(stackEffectAastore, newStack, before.sp);
                break;
            }

            case 59: // pop
            {
                newSp = before.sp - 1;
                break;
            }
            case 60: // pop2
            {
                newSp = before.sp - 2;
                break;
            }

            case 61: // dup
            {
                // newStack has length m.stack, so pushing past the declared maximum throws
                // ArrayIndexOutOfBoundsException.
                newStack[before.sp] = newStack[before.sp - 1];
                newSp = before.sp + 1;
                break;
            }

            case 62: // dup2
            {
                newStack[before.sp] = newStack[before.sp - 2];
                newStack[before.sp + 1] = newStack[before.sp - 1];
                newSp = before.sp + 2;
                break;
            }

            case 63: // duplicate the top words and insert them below
            {
                int first = instr.getInstruction().getOperand(0).getValue() >> 4;
                int second = instr.getInstruction().getOperand(0).getValue() & 0xF;

                // The operand's high nibble is the number of words to copy and its low nibble the
                // depth to insert below. For [a,b,c,d] with sp 4, first 1 and second 2, the result is
                // [a,b,d,c,d] with sp 5. Reading from before.stack keeps the overlapping copies
                // from clobbering their source.
                System.arraycopy(before.stack, before.sp - second, newStack, before.sp - second + first, second);
                System.arraycopy(before.stack, before.sp - first, newStack, before.sp - second, first);
                newSp = before.sp + first;
                break;
            }

            case 64: // swap the top words
            {
                int first = instr.getInstruction().getOperand(0).getValue() >> 4;
                int second = instr.getInstruction().getOperand(0).getValue() & 0xF;

                // For [a,b,c,d] with first 1 and second 1, the result is [a,b,d,c]. Both copies
                // read before.stack, so their order does not matter.
                System.arraycopy(before.stack, before.sp - first, newStack, before.sp - first - second, first);
                System.arraycopy(before.stack, before.sp - first - second, newStack, before.sp - second, second);
                newSp = before.sp;
                break;
            }

            case 89: { // increment a short local
                TypeBase shortType = (TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue()];
                // A local with no known value, such as a parameter, is left untouched. Only known
                // constants are advanced, in a copy of the locals that other states may share.
                if (shortType.value != null) {
                    int number = ((Integer) shortType.value).intValue();
                    number = number + instr.getInstruction().getOperand(1).getValue();
                    newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), new TypeBase(TypeBase.SHORT, number));
                }
                newSp = before.sp;
                break;
            }

            case 90: { // increment an int local
                int shortTypeFirst;
                int shortTypeSecond;
                int number = instr.getInstruction().getOperand(1).getValue();
                // The two halves are combined as (first << 16) | second. First 0, second 5 and an
                // increment of 3 give 8, which is stored back as halves 0 and 8. A local without
                // known values in both halves is left untouched.
                if (knownValue(before.locals[instr.getInstruction().getOperand(0).getValue()]) && knownValue(before.locals[instr.getInstruction().getOperand(0).getValue() + 1])) {
                    shortTypeFirst = ((Integer) ((TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue()]).value).intValue();
                    shortTypeSecond = ((Integer) ((TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue() + 1]).value).intValue();

                    number = number + ((shortTypeFirst << 16) | shortTypeSecond);

                    newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), new TypeBase(TypeBase.INT, (number >> 16) & 0xFFFF), new TypeBase(TypeBase.INT2, number & 0xFFFF));
                }

                newSp = before.sp;
                break;
            }
            case 92: { // short to int

                TypeBase shortType = (TypeBase) before.stack[before.sp - 1];

                newSp = before.sp - 1;

                // A value of 7 becomes the halves 0 and 7. A short of unknown value, such as a
                // parameter or a computed one, gives an int of unknown value.
                Integer shortTypeValue = knownValue(shortType) ? (Integer) shortType.value : null;
                TypeBase firstHalf;
                TypeBase secondHalf;

                firstHalf = new TypeBase(TypeBase.INT, shortTypeValue == null ? null : 0);
                secondHalf = new TypeBase(TypeBase.INT2, shortTypeValue);

                newSp = push(newStack, newSp, firstHalf);
                newSp = push(newStack, newSp, secondHalf);

                break;
            }
            case 94: { // int to short
                TypeBase secondHalf = (TypeBase) before.stack[before.sp - 1];

                newSp = before.sp - 2;
                // The short is the low half, cut to 16 bits. An unknown int gives an unknown short.
                Integer lintTypeValue = knownValue(secondHalf) ? (int) (short) ((Integer) secondHalf.value).intValue() : null;

                TypeBase shortType = new TypeBase(TypeBase.SHORT, lintTypeValue);

                newSp = push(newStack, newSp, shortType);
                break;
            }

            case 119:
            case 120: {// return one word
                Type type = before.stack[before.sp - 1];
                // Return values are read but discarded. No successor is entered for returns.
                newSp = 0;
                break;
            }
            case 121: // return two words
            {
                Type type = before.stack[before.sp - 2];
                Type type2 = before.stack[before.sp - 1];
                newSp = 0;
                break;
            }

            case 122: // return without a value
            {
                newSp = 0;
                break;
            }

            case 123:
            case 124:
            case 125:
            case 126:
            case 173:
            case 174:
            case 175:
            case 176:
            {
                // push the field type
                newSp = push(newStack, before.sp, findCpoolReferenceFieldType(instr.getInstruction().getOperand(0).getValue()));
                break;
            }

            case 127:
            case 128:
            case 129:
            case 130:
            case 181:
            case 182:
            case 183:
            case 184:
            {
                // pop the field value (putfield_*_this takes no object reference)
                newSp = popMatch(before.stack, before.sp, findCpoolReferenceFieldType(instr.getInstruction().getOperand(0).getValue()));
                break;
            }

            case 131:
            case 132:
            case 133:
            case 134:
            case 169:
            case 170:
            case 171:
            case 172:
            {
                // pop the object reference and push the field type
                newSp = popMatch(before.stack, before.sp, Type.Reference);
                newSp = push(newStack, newSp, findCpoolReferenceFieldType(instr.getInstruction().getOperand(0).getValue()));
                break;
            }

            case 135:
            case 136:
            case 137:
            case 138:
            case 177:
            case 178:
            case 179:
            case 180:
            {
                // pop the field value and the object reference
                newSp = popMatch(before.stack, before.sp, findCpoolReferenceFieldType(instr.getInstruction().getOperand(0).getValue()));
                newSp = popMatch(before.stack, newSp, Type.Reference);
                break;
            }

            case 139: { // invokevirtual
                newSp = popArgumentsAndPushResult(newStack, before.sp, findCpoolReferenceMethod(instr.getInstruction().getOperand(0).getValue()));
                break;
            }

            case 140: {// invokespecial
                // If it is a special call to a sub-class constructor, pop arguments and initialize instance
                int initStatus = REGULAR_METHOD;
                JCMethod calledMethod = findCpoolReferenceMethod(instr.getInstruction().getOperand(0).getValue());
                if (calledMethod.isInit()) {
                    // Whether the current method is INIT_METHOD or REGULAR_METHOD, the sum differs
                    // from REGULAR_METHOD, and only that is tested below.
                    initStatus = INIT_METHOD + methodInitStatus;
                }
                newSp = popArgumentsAndPushResult(newStack, before.sp, findCpoolReferenceMethod(instr.getInstruction().getOperand(0).getValue()));
                if (initStatus != REGULAR_METHOD) {
                    newStack = initializeInstance(newStack, newSp);
                    // The whole locals array is rescanned, but only the first newSp stack slots.
                    newLocals = initializeInstance(newLocals, newLocals.length);
                }
                break;
            }

            case 141: {// invokestatic


                // Warning for users to verify usage of crypto algorithms on a static method
                Operand op = instr.getInstruction().getOperands().elementAt(0);
                StaticMethodRefInfo calledMethodInfo = (StaticMethodRefInfo) op.resolve();

                // A null lookback means the called method is not tracked. A negative value selects
                // a flex handler in listFlexAlgorithms. A value of zero or more is the depth of
                // the algorithm argument below the stack top.
                Integer lookback = CryptoAlgorithmList.getBCLookBack(calledMethodInfo.getName());

                if (lookback != null) {

                    // Flex Algorithm check
                    if (lookback < 0) {
                        boolean successful = listFlexAlgorithms(before.sp, lookback, newStack);

                        // A failed flex lookup only clears allCryptoAlgosFound. A successful one
                        // has already added its name and also adds the warning line.
                        if(!successful)
                            allCryptoAlgosFound = false;
                        else
                            constructAndAddWarningMessage(before.pc, code, calledMethodInfo);
                    } else {

                        // Load Cipher Algorithm loaded into the stack at the lookback value
                        Type typeOnStack = newStack[before.sp - lookback];

                        if (typeOnStack instanceof TypeBase) {
                            TypeBase valueType = (TypeBase) typeOnStack;

                            // Value obtained fromm the stack
                            if (valueType.value != null) {
                                // Only a TypeBase holding a known constant can be resolved.
                                // Anything else clears allCryptoAlgosFound instead of adding a
                                // name.
                                int theValue = ((Integer) valueType.value).intValue();

                                listCryptoAlgorithmUsed((JCMethod) calledMethodInfo.resolve(), theValue);
                                constructAndAddWarningMessage(before.pc, code, calledMethodInfo);
                            }
                            // Unable to find value on stack
                            else {
                                allCryptoAlgosFound = false;
                            }
                        } else {
                            allCryptoAlgosFound = false;
                        }
                    } // end of non-flex algroithm check

                }

                newSp = popArgumentsAndPushResult(newStack, before.sp, findCpoolReferenceMethod(instr.getInstruction().getOperand(0).getValue()));
                break;
            }
            case 142: { // call through a class reference and method token
                // Operand 1 is the constant pool index of the class, and operand 2 is the method
                // token within it.
                ClassRefInfo cinfo = (ClassRefInfo) currentPkg.getConstantPool().getConstantPoolEntry(instr.getInstruction().getOperand(1).getValue());
                JCClass targetClass = (JCClass) cinfo.resolve();
                JCMethod calledMethod = targetClass.findMethodWithToken(instr.getInstruction().getOperand(2).getValue());
                newSp = popArgumentsAndPushResult(newStack, before.sp, calledMethod);
                break;
            }

            case 143: // new
            {
                newSp = push(newStack, before.sp, Type.Reference);
                break;
            }

            case 144: { // newarray
                newSp = popMatch(newStack, before.sp, Type.Short);
                Type tyElt = null;
                // 10 and 11 both give Byte. Any other operand leaves tyElt null inside the
                // TypeArray.
                switch (instr.getInstruction().getOperand(0).getValue()) {
                    case 10:
                    case 11:
                        tyElt = Type.Byte;
                        break;
                    case 12:
                        tyElt = Type.Short;
                        break;
                    case 13:
                        tyElt = Type.Int;
                        break;
                }
                newSp = push(newStack, newSp, new TypeArray(tyElt));
                break;
            }

            case 145: { // anewarray
                newSp = popMatch(newStack, before.sp, Type.Short);
                Type tyElt = new TypeArray(new TypeClass(0));
                newSp = push(newStack, newSp, tyElt);
                break;
            }

            case 146: // arraylength
            {
                // The array slot is replaced by its Short length, so sp is unchanged overall.
                newSp = before.sp - 1;
                newSp = push(newStack, newSp, Type.Short);
                break;
            }

            case 148: // cast the object reference to the given type
            {
                newSp = popMatch(before.stack, before.sp, new TypeClass(0));
                Type tyRes = null;
                // An operand not listed here pushes a null slot.
                switch (instr.getInstruction().getOperand(0).getValue()) {
                    case 0:
                        tyRes = new TypeClass(0);
                        break;
                    case 10:
                    case 11:
                        tyRes = new TypeArray(Type.Byte);
                        break;
                    case 12:
                        tyRes = new TypeArray(Type.Short);
                        break;
                    case 13:
                        tyRes = new TypeArray(Type.Int);
                        break;
                    case 14:
                        tyRes = new TypeArray(new TypeClass(0));
                        break;
                }
                newSp = push(newStack, newSp, tyRes);
                break;
            }

            case 150: { // increment a short local by a wide constant
                TypeBase shortType = (TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue()];
                if (shortType.value != null) {
                    // Operand 1 is a signed 16-bit increment: 0xFFFE gives (short)0xFFFE, which
                    // is -2.
                    int offset = (short) instr.getInstruction().getOperand(1).getValue();
                    offset = (offset + ((Integer) shortType.value).intValue());
                    newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), new TypeBase(TypeBase.SHORT, offset));
                }
                newSp = before.sp;
                break;
            }

            case 151: { // increment an int local by a wide constant
                // As in the short form, this increment is a signed 16-bit value, so 0xFFFE gives
                // -2. A local without known values in both halves is left untouched.
                int shortOffset = (short) instr.getInstruction().getOperand(1).getValue();
                int shortTypeFirst;
                int shortTypeSecond;
                if (knownValue(before.locals[instr.getInstruction().getOperand(0).getValue()]) && knownValue(before.locals[instr.getInstruction().getOperand(0).getValue() + 1])) {
                    shortTypeFirst = ((Integer) ((TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue()]).value).intValue();
                    shortTypeSecond = ((Integer) ((TypeBase) before.locals[instr.getInstruction().getOperand(0).getValue() + 1]).value).intValue();

                    shortOffset = shortOffset + ((shortTypeFirst << 16) | shortTypeSecond);

                    newLocals = updateLocals(before.locals, instr.getInstruction().getOperand(0).getValue(), new TypeBase(TypeBase.INT, (shortOffset >> 16) & 0xFFFF), new TypeBase(TypeBase.INT2, shortOffset & 0xFFFF));
                }

                newSp = before.sp;
                break;
            }

            default:
                newSp = matchStack(stackEffect[instr.getInstruction().getOpcode()], newStack, before.sp);
        }

        switch (instr.getInstruction().getOpcode()) {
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
            case 167: // Conditional branch
            {
                // Conditional branches enter the next statement here and then fall into the jump
                // case, so both successors are explored.
                enterState(before.pc + 1, newLocals, newStack, newSp);
                // No break -- flows to next one
            }
            case 112:
            case 168: // jump
            {
                // The operand is a byte distance, and getJumpInstructionOffset turns it into a
                // statement index.
                enterState(getJumpInstructionOffset(before.pc, instr.getInstruction().getOperand(0).getValue(), code), newLocals, newStack, newSp);
                break;
            }
            case 115:
            case 116: { // tableswitch
                // Every case target and the default are entered. Repeated targets are merged by
                // enterState.
                InstrTableSwitch ts = new InstrTableSwitch(before.pc, instr.getInstruction(), code);
                for (int element : ts.offsets) {
                    enterState(element, newLocals, newStack, newSp);
                }
                enterState(ts.dfl, newLocals, newStack, newSp);
                break;
            }
            case 117:
            case 118: { // lookupswitch
                InstrLookupSwitch ls = new InstrLookupSwitch(before.pc, instr.getInstruction(), code);
                for (int element : ls.offsets) {
                    enterState(element, newLocals, newStack, newSp);
                }
                enterState(ls.dfl, newLocals, newStack, newSp);
                break;
            }
            case 119:
            case 120:
            case 121:
            case 122: // returns
            // These have no fall-through successor, but the exception handlers below are still
            // entered.
            case 147: { // athrow
                break;
            }
            default: {
                enterState(before.pc + 1, newLocals, newStack, newSp);
                break;
            }
        }
        // Enter the handlers of all exceptions covering this instruction
        for (ExceptionTableEntry e : instr.getExceptionHandlers()) {
            // A handler starts with a fresh stack holding only the catch type (sp 1). It uses the
            // locals as they are after this instruction.
            Type[] exnStack = new Type[before.stack.length];
            push(exnStack, 0, e.catchType);
            // The catch offset is measured from the start of the method, so the walk starts at
            // index 0.
            enterState(getJumpInstructionOffset(0, e.catchOffset, code), newLocals, exnStack, 1);
        }
    }

    /**
     * Updates the stack after one instruction executed.
     */
    private static int matchStack(Type[] effect, Type[] stack, int sp) {
        // A row that is itself null would throw NullPointerException here, so every opcode with a
        // null row in stackEffect must be handled by an explicit case in transition.
        int i = 0;
        int nargs = 0;
        // compute the number of arguments 
        while (effect[i] != null) {
            nargs++;
            i++;
        }
        sp -= nargs;
        // The effect row has two null-terminated halves: the types popped, then the types pushed.
        // The loop header's i++ skips the separator. For {Short, Short, null, Short, null} at sp
        // 5, nargs is 2, sp drops to 3, one Short is written, and 4 is returned. Popped entries
        // are only counted, never compared with the stack.
        for (i++; effect[i] != null; i++) {
            stack[sp] = effect[i];
            sp++;
        }
        return sp;
    }

    /**
     * Pushes a value to the stack.
     */
    private static int push(Type[] stack, int sp, Type ty) {
        stack[sp] = ty;

        // An Int occupies two slots, Int then Int2. Pushing Type.Int at sp 3 returns 5.
        if (ty == Type.Int) {
            return push(stack, sp + 1, Type.Int2);
        }
        return sp + 1;
    }

    /**
     * Pops a value from the stack
     */
    private static int popMatch(Type[] stack, int sp, Type ty) {
        // Only sp moves, and types are not checked. Popping an Int from sp 6 gives 4.
        if (ty == Type.Int) {
            sp = popMatch(stack, sp, Type.Int2);
        }
        return sp - 1;
    }

    /**
     * Returns the stack pointer after this operation
     */
    private static int popArgumentsAndPushResult(Type[] stack, int sp, JCMethod m) {
        // m.getParams() slots are dropped. A non-void result is pushed, and an Int result takes
        // two slots.
        int numArgs = m.getParams();

        // pop the arguments
        sp -= numArgs;

        // push the return type
        Type returnType = m.getMethodReturnType();
        if (returnType != Type.Void) {
            sp = push(stack, sp, returnType);
        }
        return sp;
    }

    /**
     * Initializes an instance
     */
    private static Type[] initializeInstance(Type[] ty, int n) {
        // Every slot equal to a fresh TypeClass(0) is replaced, in a copy, by a new TypeClass(0)
        // instance. Only the first n slots are examined.
        actualSelfType = new TypeClass(0);
        Type[] newty = ty.clone();

        Type initialized = new TypeClass(0);
        for (int i = 0; i < n; i++) {
            if (actualSelfType.equals(newty[i])) {
                newty[i] = initialized;
            }
        }
        return newty;
    }

    /**
     * Updates the local variables (locals)
     */
    private static Type[] updateLocals(Type[] oldLocals, int idx, Type ty) {
        // Locals are copied on write because the old array may be shared with other states.
        Type[] newLocals = oldLocals.clone();
        newLocals[idx] = ty;
        return newLocals;
    }

    /**
     * Overloaded for 2 word values
     */
    private static Type[] updateLocals(Type[] oldLocals, int idx, Type ty1, Type ty2) {
        Type[] newLocals = oldLocals.clone();
        newLocals[idx] = ty1;
        newLocals[idx + 1] = ty2;
        return newLocals;
    }

    /**
     * The old slot where both slots hold the same constant, else a type of its kind with no value.
     */
    private static Type mergedConstant(TypeBase oldty, TypeBase newty) {
        return oldty.value == null || oldty.value.equals(newty.value) ? oldty : new TypeBase(oldty.kind);
    }

    /**
     * Whether the slot holds a primitive with a known constant. A local not yet stored is null.
     */
    private static boolean knownValue(Type ty) {
        return ty instanceof TypeBase && ((TypeBase) ty).value != null;
    }

    /**
     * Analyzes a field reference good for putfield / getfield.
     */
    private static Type findCpoolReferenceFieldType(int idx) {
        // The constant pool entry must resolve to a Field, or the cast throws ClassCastException.
        Field f = (Field) currentPkg.getConstantPool().getConstantPoolEntry(idx).resolve();
        FieldDescriptor fd = f.getDescriptor();

        // Only the I, S, B and Z descriptors map to primitive types. Every other descriptor,
        // arrays included, yields Reference.
        if (fd.isPrimitive()) {
            String desc = fd.getDescriptorString();

            if (desc.equals("I")) {
                return Type.Int;
            }

            if (desc.equals("S")) {
                return Type.Short;
            }

            if (desc.equals("B")) {
                return Type.Byte;
            }

            if (desc.equals("Z")) {
                return Type.Boolean;
            }
        }
        return Type.Reference;
    }

    /**
     * Finds the referenced method in the Constant Pool
     */
    private static JCMethod findCpoolReferenceMethod(int idx) {
        return (JCMethod) currentPkg.getConstantPool().getConstantPoolEntry(idx).resolve();
    }

    /**
     * Computes the jump in instructions
     */
    private static int getJumpInstructionOffset(int pc, int requiredJumpSize, Statement[] code) {
        int jumpSize = 0;
        // This walks forward from pc, adding statement sizes until the byte distance is reached.
        // With sizes 2 and 3 starting at index 4 and a distance of 5, it returns 6. A negative
        // distance, a backward branch, walks back over the statements before pc.
        while (jumpSize < requiredJumpSize) {
            jumpSize = jumpSize + code[pc].size();
            pc++;
        }
        while (jumpSize > requiredJumpSize) {
            pc--;
            jumpSize = jumpSize - code[pc].size();
        }
        return pc;
    }

    /**
     * Obtains PC from instruction offset
     */
    private static int getPCForInstructionOffset(int instructionOffset, Statement[] code) {
        int pc = 0;
        // This is the reverse of getJumpInstructionOffset. It turns a statement index into a byte
        // offset: sizes 1, 2, 3 and index 3 give 6.
        for (int i = 0; i < instructionOffset; i++) {
            pc = pc + code[i].size();
        }
        return pc;
    }

    /**
     * Enters the state at a certain position in code
     */
    private static void enterState(int pc, Type[] locals, Type[] stack, int sp) {
        boolean cloneCreated = false;

        // A new state is looked up with State's own equals and hashCode. On a match it is merged
        // slot by slot with the stored state, replaces it and is queued again only if the merge
        // changed some stored slot. This check is what lets the worklist loop in simulate
        // terminate.
        State oldstate, newstate = new State(pc, locals, stack, sp);

        oldstate = seenStates.get(newstate);

        if (oldstate == null) {
            seenStates.put(newstate, newstate);
            pendingStates.push(newstate);
            return;
        }

        boolean unchanged = true;
        for (int i = 0; i < oldstate.locals.length; i++) {
            Type oldty = oldstate.locals[i];
            Type newty = newstate.locals[i];
            if (oldty == null) {
                continue;
            }

            // The lub of the two types is kept. A TypeBase result keeps a constant only where
            // both states hold the same one. Otherwise it is a new type without one, as lub
            // returns the stored, maybe shared, type itself.
            Type mergedty = newty != null ? oldty.lub(newty) : null;

            if (mergedty != null && mergedty instanceof TypeBase) {
                mergedty = mergedConstant((TypeBase) oldty, (TypeBase) newty);
            }
            // Slot arrays may be shared with sibling successor states, so they are cloned once
            // before the first write. cloneCreated keeps the clone to one per array.
            if (!cloneCreated && ((newty == null && mergedty != null) || newty == null || newty != mergedty)) {
                newstate.locals = newstate.locals.clone();
                cloneCreated = true;
            }
            newstate.locals[i] = mergedty;
            unchanged = unchanged && oldty.equals(mergedty) && !(mergedty instanceof TypeBase && ((TypeBase) mergedty).value != ((TypeBase) oldty).value);
        }
        cloneCreated = false;
        // The stack merge walks only oldstate.sp slots. Every slot below that must be non-null in
        // both states, because lub and equals are called on them.
        for (int i = 0; i < oldstate.sp; i++) {
            Type oldty = oldstate.stack[i];
            Type newty = newstate.stack[i];

            Type mergedty = oldty.lub(newty);

            if (mergedty != null && mergedty instanceof TypeBase) {
                mergedty = mergedConstant((TypeBase) oldty, (TypeBase) newty);
            }
            if (!cloneCreated && mergedty != newty) {
                newstate.stack = newstate.stack.clone();
                cloneCreated = true;
            }
            newstate.stack[i] = mergedty;
            unchanged = unchanged && oldty.equals(mergedty) && !(mergedty instanceof TypeBase && ((TypeBase) mergedty).value != ((TypeBase) oldty).value);

        }
        // The merged state replaces the old one, so the next arrival merges with it.
        if (!unchanged) {
            seenStates.put(newstate, newstate);
            pendingStates.push(newstate);
        }
    }

    /*
     * Output warning for crypto algorithms to use
     */
    static void constructAndAddWarningMessage(int instructionOffset, Statement[] code, StaticMethodRefInfo calledMethodInfo) {
        String msg = null;

        if (showVerbose) {
            int pc = getPCForInstructionOffset(instructionOffset, code);
            msg = WARNING_MSG_1 + calledMethodInfo.getName() + WARNING_MSG_2 + currentMethod.getName() + WARNING_MSG_3 + pc;
        } else {
            String methodName = calledMethodInfo.getName();

            // The name must contain '(' and a '/' or '.' before the method name, or substring
            // throws. For example, "pkg/Cls.meth(args)" becomes "pkg.Cls.meth" and then "pkg.Cls".
            int index = methodName.indexOf('(');
            methodName = methodName.substring(0, index).replace('/', '.');

            // Remove the method from the name e.g. KeyBuilder.init -> KeyBuilder
            String className = methodName.substring(0, methodName.lastIndexOf('.'));

            msg = WARNING_MSG_NON_VERBOSE_1 + className + WARNING_MSG_NON_VERBOSE_2;
        }

        // Messages are deduplicated, so a call site reached along several paths is reported once,
        // in first-seen order.
        if (!cryptoAlgoNames.contains(msg)) {
            cryptoAlgoNames.add(msg);
        }

    }

    /*
     * Lists the Crypto Algorithm uses in the method
     */
    static void listCryptoAlgorithmUsed(JCMethod m, int value) {

        String fullCryptoClassName = m.getParentClass().getName().replace('/', '.');
        int lastDot = fullCryptoClassName.lastIndexOf(".");
        String name = fullCryptoClassName.substring(lastDot + 1) + "."
                + CryptoAlgorithmList.getAlgoName(value, fullCryptoClassName);

        // Entries take the form simple class name, a dot, then the algorithm name. For a class
        // "javacard/security/Signature" the prefix is "Signature.".
        if (!cryptoAlgoNames.contains(name)) {
            cryptoAlgoNames.add(name);
        }
    }

    /*
     * Lists the flex algorithms used by the call with the given lookback id
     */
    static boolean listFlexAlgorithms(int sp, int id, Type[] newStack) {
        // Only the ids -1, -2 and -3 are known. Any other negative lookback returns false, which
        // clears allCryptoAlgosFound.
        switch (id) {
            case -1: // KeyBuilder Init
                return listFlexKeyBuilderAlgorithms(newStack, sp);
            case -2: // Sig init
                return listFlexSignatureAlgorithms(newStack, sp);
            case -3: // Cipher init
                return listFlexCipherAlgorithms(newStack, sp);
        }

        return false;
    }

    /**
     * This returns -1 when the slot is unknown and clears allCryptoAlgosFound. A constant that
     * really is -1 cannot be told apart from an unknown value, so the flex callers reject it.
     */
    static int getValueFromStack(Type[] newStack, int sp, int offset) {
        Type typeOnStack = newStack[sp - offset];
        int theValue = -1;

        if (typeOnStack instanceof TypeBase) {
            TypeBase valueType = (TypeBase) typeOnStack;

            // Value obtained fromm the stack
            if (valueType.value != null) {
                theValue = ((Integer) valueType.value).intValue();
            } else {
                allCryptoAlgosFound = false;
            }
        } else {
            allCryptoAlgosFound = false;
        }

        return theValue;
    }

    static boolean listFlexKeyBuilderAlgorithms(Type[] newStack, int sp) {
        // Offsets count down from the top of the stack, and offset 1 is the top slot, the boolean
        // argument. With sp 7, these read slots 3, 4 and 5.
        int cipherAlgorithmValue = getValueFromStack(newStack, sp, 4);
        int memValue = getValueFromStack(newStack, sp, 3);
        int lengthValue = getValueFromStack(newStack, sp, 2);

        if (cipherAlgorithmValue == -1 || memValue == -1 || lengthValue == -1) {
            return false;
        }

        String algoName = CryptoAlgorithmList.getAlgoName(cipherAlgorithmValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
        String memType = CryptoAlgorithmList.getAlgoName(memValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_MEM);
        String length = CryptoAlgorithmList.getAlgoName(lengthValue, "javacard.security.KeyBuilder", CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH);

        // A null name means the value has no entry in the list. Nothing is added, and the caller
        // treats the lookup as failed.
        if (algoName == null || memType == null || length == null) {
            return false;
        } else {
            // The separators differ (", " then ","). Anything matching these entries as text has
            // to use this exact form.
            String fullName = algoName + ", " + memType + "," + length;
            if (!cryptoAlgoNames.contains(fullName)) {
                cryptoAlgoNames.add(fullName);
            }
            return true;
        }
    }

    static boolean listFlexSignatureAlgorithms(Type[] newStack, int sp) {
        // Signature reads offsets 4, 3 and 2 and ignores the top slot. The digest name comes from
        // the MessageDigest list, and the padding name from the Cipher list.
        int MDAlgorithmValue = getValueFromStack(newStack, sp, 4);
        int cipherAlgorithmValue = getValueFromStack(newStack, sp, 3);
        int padAlgValue = getValueFromStack(newStack, sp, 2);

        if (cipherAlgorithmValue == -1 || MDAlgorithmValue == -1 || padAlgValue == -1) {
            return false;
        }

        String MDAlgoName = CryptoAlgorithmList.getAlgoName(MDAlgorithmValue, "javacard.security.MessageDigest", CryptoAlgorithmInfo.TYPE_NON_FLEX);
        String cipherAlgoName = CryptoAlgorithmList.getAlgoName(cipherAlgorithmValue, "javacard.security.Signature", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
        String padAlgoName = CryptoAlgorithmList.getAlgoName(padAlgValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

        if (padAlgoName == null || cipherAlgoName == null || MDAlgoName == null) {
            return false;
        } else {

            String fullName = MDAlgoName + ", " + cipherAlgoName + "," + padAlgoName;
            if (!cryptoAlgoNames.contains(fullName)) {
                cryptoAlgoNames.add(fullName);
            }
            return true;
        }
    }

    static boolean listFlexCipherAlgorithms(Type[] newStack, int sp) {
        // Cipher reads only offsets 3 and 2.
        int cipherAlgorithmValue = getValueFromStack(newStack, sp, 3);
        int padAlgValue = getValueFromStack(newStack, sp, 2);

        if (cipherAlgorithmValue == -1 || padAlgValue == -1) {
            return false;
        }

        String cipherAlgoName = CryptoAlgorithmList.getAlgoName(cipherAlgorithmValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG);
        String paddingAlgoName = CryptoAlgorithmList.getAlgoName(padAlgValue, "javacardx.crypto.Cipher", CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG);

        if (cipherAlgoName == null || paddingAlgoName == null) {
            return false;
        } else {

            String fullName = cipherAlgoName + ", " + paddingAlgoName;
            if (!cryptoAlgoNames.contains(fullName)) {
                cryptoAlgoNames.add(fullName);
            }

            return true;
        }

    }
}
