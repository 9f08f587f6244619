before ${undefinedVariable} after
